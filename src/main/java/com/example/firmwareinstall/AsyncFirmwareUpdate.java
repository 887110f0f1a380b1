/*
 * Runs one package install on a background thread through the NeptuneLite DAL and appends a text
 * record of each run to a daily log file. The caller builds the task with a path, a context and an
 * action code from Constants, may set a listener, and then calls execute. onPreExecute,
 * doInBackground and onPostExecute all write through the same BufferedWriter. onPostExecute closes
 * that writer, so each instance runs only once. The listener is told of start and completion, and
 * of some failures, always on the main thread.
 */
package com.example.firmwareinstall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pax.neptunelite.api.NeptuneLiteUser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AsyncFirmwareUpdate extends AsyncTask {
    private String TAG = AsyncFirmwareUpdate.class.getSimpleName();
    Context parentContext;
    File firmWarePkg;
    /**
     * Opened in append mode by the constructors and shared by every lifecycle callback; it is
     * closed only in onPostExecute, so lines written before then may still be sitting in the
     * buffer.
     */
    BufferedWriter fileWriter;
    /**
     * Stays null unless set, and every callback checks for null before using it.
     */
    private OnFirmwareUpdateCompleteListener listener;
    File log;
    /**
     * One of the Constants action codes; any other value makes doInBackground log a message and do
     * nothing else.
     */
    private int actionToTake;

    //Interface used to pass the message that the async task is complete.
    public interface OnFirmwareUpdateCompleteListener{
        public void onFirmwareUpdateComplete() throws Exception;
        public void onFail(String message);
        public void onStart();

    }

    //Creates an object without a firmware package or context.
    public AsyncFirmwareUpdate() throws IOException {
        log = createLog();
        fileWriter = new BufferedWriter(new FileWriter(log, true));
    }

    //Creates a object that can access the firmware package and install or log updates.
    public AsyncFirmwareUpdate(String filePath,  Context parentContext, int action) throws IOException {
        // Existence is not checked here; the path is handed to the DAL as given.
        firmWarePkg = new File(filePath);
        this.parentContext = parentContext;
        actionToTake = action;
        // createLog reads parentContext, so the context must be assigned before this line.
        log = createLog();
        fileWriter =  new BufferedWriter(new FileWriter(log, true));
    }

    //Set listener to the object used to call this method (passed in as a parameter). Do so before .execute()
    public void setOnFirmwareUpdateCompleteListener(OnFirmwareUpdateCompleteListener l) {
        listener = l;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i(TAG, "Starting...");
        // Runs on the main thread before doInBackground starts, so the listener can show UI here.
        if(listener!=null) listener.onStart();
        try {
            //Write on log
            fileWriter.write(TAG + " Started task");
            fileWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected Object doInBackground(Object[] objects) {
        // An IOException here comes only from the log writes; the helpers catch failures of the
        // install calls themselves and write the message instead.
        try {
            fileWriter.write(TAG+": Action taken: "+actionToTake);
            fileWriter.newLine();
            fileWriter.write(TAG+": Starting doInBackground...\n");
            switch (actionToTake){
                case Constants.INSTALL_APK:
                    installAPK();
                    break;
                case Constants.INSTALL_FIRMWARE:
                    installFirmware();
                    break;
                case Constants.UPDATE_BP60A:
                    updateA60Base();
                    break;
                default:
                    Log.i(TAG,"No valid action taken");
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // No result is passed on, so onPostExecute receives null.
        return null;
    }
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(listener!=null) {
            try {
                // This is called even when the action failed, so after a failed base update the
                // listener gets onFail first and then this.
                listener.onFirmwareUpdateComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            fileWriter.write("Finished\n-------------------\n");
            // Closing flushes the buffered log lines to disk, and any later write on this instance
            // would throw.
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        // Runs on the main thread with the values given to publishProgress; the first value is the
        // exception message text.
        if(listener!=null) listener.onFail((String) values[0]);
    }

    //Install Zip (OTA) firmware package.
    private void installFirmware() throws IOException {
        try {
            // Concatenating with an empty string turns the File into its path text, which is the
            // form the DAL call takes.
            NeptuneLiteUser.getInstance().getDal(parentContext).getSys().updateFirmware(""+firmWarePkg);
            fileWriter.write(TAG+": installFirmware");
        } catch (Exception e) {
            e.printStackTrace();
            fileWriter.write(TAG+": "+e.getMessage());
        }
        fileWriter.newLine();
    }
    //Install an APK.
    private void installAPK() throws IOException {
        try{
            // The integer result is only logged and written to the file; a non-zero value is not
            // treated as a failure here.
            int result = NeptuneLiteUser.getInstance().getDal(parentContext).getSys().installApp(""+firmWarePkg);
            Log.i(TAG,"installAPK result: "+result);
            Log.i(TAG,"Installing file:"+firmWarePkg);
            fileWriter.write("Installing APK...");
            fileWriter.newLine();
            fileWriter.write("install APK result: "+result);
        }catch (Exception e) {
            e.printStackTrace();
            fileWriter.write(""+e.getMessage());
        }
        fileWriter.newLine();
    }
    //Update the base firmware.
    private void updateA60Base() throws IOException {
        try {
            NeptuneLiteUser.getInstance().getDal(parentContext).getBase().updateBaseFirmware(""+firmWarePkg);
            fileWriter.write("Intalling base firmware...\n");
        } catch (Exception e) {
            e.printStackTrace();
            // Only the base update reports failures to the listener, on the UI thread through
            // onProgressUpdate.
            publishProgress(""+e.getMessage());
            fileWriter.write(""+e.getMessage());
        }
        fileWriter.newLine();
    }
    //Create log in the app's external files folder
    private File createLog(){
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // Makes sure the app's external files folder exists before the log file is placed inside
        // it.
        File file = new File(parentContext.getExternalFilesDir(null)+"");
        if(!file.exists()){
            if(file.mkdir())Log.i(TAG,"created directory");
            else  Log.i(TAG,"could not create directory");
        }
        // The name carries the day as yyyyMMdd, so every task run on the same day appends to one
        // file, and a run on the next day starts a new one.
        return new File(parentContext.getExternalFilesDir("")+"/Log"+formatter.format(date)+".txt");
    }


}
