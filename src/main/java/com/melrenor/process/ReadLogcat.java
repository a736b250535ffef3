package com.melrenor.process;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReadLogcat {
	
	/**
	 * Written by the collector thread and read by stop() on another thread, hence volatile; it
	 * stays null if stop() runs before exec returns or if exec failed.
	 */
	private volatile Process process;
	public static final String LOG_FILE_NAME = "logcat.log";
	Context mContext;
	private String LOG_PATH_SDCARD_DIR = "";
	final String TAG = "fwindlog";
	ReadLogCallback callback;
	
	public static interface ReadLogCallback{
		void onReadLine(String line);
	}
	
	public ReadLogcat(Context context){
		mContext = context;
		init();
	}
	
	/**
	 * Gives <external files dir>/logcat.log, valid once the constructor has run, since init()
	 * fills in the directory.
	 */
	public String getLogPath(){
		return LOG_PATH_SDCARD_DIR + File.separator + LOG_FILE_NAME;
	}

	
	private void init() {
		// This must be set before run(), because its thread reads the directory through
		// getLogPath().
		LOG_PATH_SDCARD_DIR = mContext.getExternalFilesDir(null).getAbsolutePath();
		run();
	}
	
	/**
	 * 开始收集日志
	 */
	private void run() {  
		// Runs on the calling thread and waits for "logcat -c" to exit, so the buffer is empty
		// before the capture starts.
		clearLogCache();
        new Thread() {
        	@Override
        		public void run(){
        		super.run();
                final String logPath = getLogPath();
                // Removes any file left from an earlier capture before logcat opens this path.
                new File(logPath).delete();
                
                fwindlog("logPath:" + logPath);
                
                List<String> commandLine = new ArrayList<String>(); 
                commandLine.add("logcat");            //本命令，不解释 
                commandLine.add("-f");                //将log信息输出到。。。  
                commandLine.add(logPath);             //log输出到logPath文件里  
                commandLine.add("-v");                //按照输出格式  
                commandLine.add("time");     		  //按照时间输出
                // exec returns once the child has started, and the child keeps writing to the file
                // until it is destroyed or killed in stop().
                try {   
                	 //启动收集日志进程
		     process = Runtime.getRuntime().exec(  
                             commandLine.toArray(new String[commandLine.size()]));
		     fwindlog("CollectorThread == > started");
                } catch (Exception e) {   
                     Log.e(TAG, "CollectorThread == >" + e.getMessage(), e);  
                }   
        	}
        }.start();
        
    }  
	
	/**
	 * 停止收集日志
	 */
	public void stop(){
		 // After destroying the child started here, stop() also kills every logcat owned by this
		 // app's user, which reaches logcat processes that this field does not reference.
		 if(process != null){
	        	process.destroy();
	        }
		 killLogcatProc(getProcessInfoList(getAllProcess()));
	}

	private List<String> getAllProcess() {
		ArrayList<String> processList = new ArrayList<String>();
		Process proc = null;
		try {
			proc = Runtime.getRuntime().exec("ps");
			// Both streams are drained on their own threads while this thread waits in waitFor(),
			// so ps cannot block on a full pipe; a non-zero exit is only logged, and the rows read
			// so far are still returned.
			StreamConsumer errorConsumer = new StreamConsumer(proc.getErrorStream());
			StreamConsumer inputConsumer = new StreamConsumer(proc.getInputStream(), processList);
			errorConsumer.start();
			inputConsumer.start();
            if (proc.waitFor() != 0)
            {
                Log.e(TAG, "getAllProcess proc.waitFor() != 0");
                recordLogServiceLog("getAllProcess proc.waitFor() != 0");
            }
            // join() makes every line the consumer appended visible here before the list is
            // returned; the error consumer is not joined because its lines are discarded.
            inputConsumer.join();
        } catch (Exception e) {
            Log.e(TAG, "getAllProcess failed", e);
            recordLogServiceLog("getAllProcess failed");
        }
        finally
        {
            try
            {
                proc.destroy();
            }
            catch (Exception e2)
            {
                Log.e(TAG, "getAllProcess failed", e2);
                recordLogServiceLog("getAllProcess failed");
            }
        }

        return processList;
	}
	
	/**
	 * One parsed ps row, with every field kept as the raw column text, so pid is parsed only when
	 * a process is killed.
	 */
	class ProcessInfo{
		/** 用户名 */
		public String user;
		public String pid;
		public String ppid;
		public String name;
		
		@Override
		public String toString() {
			return "user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name;
		}
	}

	private List<ProcessInfo> getProcessInfoList(List<String> processList) {
		
		 /*
		 * USER     PID   PPID  VSIZE  RSS     WCHAN    PC         NAME
		 * 10242     1284     48     184     24     c010d098 afe0f494 S /system/bin/sh
		 */
		List<ProcessInfo> list = new ArrayList<ProcessInfo>();
		// Starts at 1 to skip the ps header line.
		for(int i = 1; i < processList.size(); i++){
			String str = processList.get(i);
			// Splitting on single spaces leaves empty tokens between runs of spaces, and these are
			// dropped so that only real columns remain.
			String[] item_str = str.split(" ");
			
			// Only rows with exactly nine columns are kept: the sample row above maps to user
			// 10242, pid 1284, ppid 48 and name /system/bin/sh at index 8. Rows with more or fewer
			// columns, such as a name containing a space, are skipped.
			List<String> itemList = new ArrayList<String>();
			for(String s : item_str){
				if(!"".equals(s)){
					itemList.add(s);
				}
			}
			//process.info.size = 9
			if (itemList.size() == 9) {
				ProcessInfo info = new ProcessInfo();
				info.user = itemList.get(0);
				info.pid = itemList.get(1);
				info.ppid = itemList.get(2);
				info.name = itemList.get(8);
				list.add(info);
			}
		}
		return list;
	}
	
	
	/**
	 * 清空logcat缓存
	 */
	private void clearLogCache(){
		// Uses the same exec, drain and wait steps as getAllProcess, but both streams are
		// discarded and neither consumer is joined.
		List<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		commandLine.add("-c");
		 Process process = null;
        try
        {
			process = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));
			StreamConsumer errorConsumer = new StreamConsumer(process.getErrorStream());
			StreamConsumer inputConsumer = new StreamConsumer(process.getInputStream());
			errorConsumer.start();
			inputConsumer.start();
			if (process.waitFor() != 0)
            {
                Log.e(TAG, " clearLogCache proc.waitFor() != 0");
                recordLogServiceLog("clearLogCache clearLogCache proc.waitFor() != 0");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "clearLogCache failed", e);
            recordLogServiceLog("clearLogCache failed");
        }
        finally
        {
            try
            {
                process.destroy();
            }
            catch (Exception e2)
            {
                Log.e(TAG, "clearLogCache failed", e2);
                recordLogServiceLog("clearLogCache failed");
            }
        }
	}

	 private void killLogcatProc(List<ProcessInfo> processList){
		 if (process != null){
	        	process.destroy();
	        }
		//找到本应用的user权限  
        String appUser = getAppUser(mContext.getPackageName(), processList);  
        
        recordLogServiceLog("app user is:" + appUser);
        recordLogServiceLog("============= START TYPING PROC LIST INFO ==============");
        
        // For diagnostics, logs each row owned by the app's user plus each row named exactly
        // logcat.
        for (ProcessInfo processInfo : processList)  
        {  
            if (processInfo.user.equals(appUser) || "logcat".equals(processInfo.name)) 
            {
            	recordLogServiceLog(processInfo.toString());
            }  
        }
        recordLogServiceLog("============= END TYPING PROC LIST INFO ==============");
        
     	//杀死和本应用user权限相同的logcat进程
        for (ProcessInfo processInfo : processList)  
        {  
            // Here the name is compared case-insensitively, unlike in the logging loop, and the
            // pid text from column index 1 is parsed to an int for killProcess.
            if (processInfo.name.toLowerCase().equals("logcat")  
                    && processInfo.user.equals(appUser))  
            {  
                android.os.Process.killProcess(Integer.parseInt(processInfo.pid));  
                recordLogServiceLog("kill another logcat process success,the process info is:" + processInfo.toString());  
            }  
        }  
	 }

	private String getAppUser(String packageName, List<ProcessInfo> processInfoList)
    {
		// Returns the user of the first row whose name matches exactly, or null.
		for (ProcessInfo pInfo : processInfoList)
        {
            if (pInfo.name.equals(packageName))
            {
                return pInfo.user;
            }
        }
        return null;
    }

	
	private void delay(long mils){
		try {
			Thread.sleep(mils);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 专门用于收集日志记录
	 */
    private void fwindlog(final String text)  
    {  
    	Log.d("fwindlog", text);
    }
    /**
     * 内部自用
     */
    private void recordLogServiceLog(final String text){
		Log.d("recordLogServiceLog", text);
    }
        
    /** 
     * 读取输入/错误流；传入list时保存所有行，否则只读取并丢弃。
     */  
    class StreamConsumer extends Thread  
    {  
        InputStream is;  
        List<String> list;  
          
        StreamConsumer(InputStream is) {  
            this.is = is;  
        }  
          
        StreamConsumer(InputStream is, List<String> list){
            this.is = is;  
            this.list = list;
        }  
      
        /**
         * Reads until the child closes the stream, keeping lines only when a list was given; an
         * IOException ends the read early and the thread finishes.
         */
        public void run() {  
            try {  
                InputStreamReader isr = new InputStreamReader(is);  
                BufferedReader br = new BufferedReader(isr);  
                String line = null;  
                while ((line = br.readLine()) != null) {
                	if (list != null){  
                		list.add(line);
                	}
                }  
            } catch (IOException ex) {  
                ex.printStackTrace();  
            }  
        }  
    }
}
