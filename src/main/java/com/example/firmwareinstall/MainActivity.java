/*
 * Shows the attached base's model and firmware version, and wires buttons that start package
 * installs from the app's external files folder. Each button builds an AsyncFirmwareUpdate for a
 * fixed file name and action code and executes it. The two base-update buttons are wired only when
 * the terminal reports that it is on its base. They attach listeners that toast progress and
 * refresh the version text after completion. The firmware and APK buttons run without a listener.
 */
package com.example.firmwareinstall;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pax.dal.IBase;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    private String TAG = MainActivity.class.getSimpleName();
    private TextView firmwareInfo;
    private Button updateFirmware;
    private Button installFirmware;
    /**
     * Path of the app's external files folder, set in onCreate; each package name is appended to
     * it after a slash.
     */
    private String file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firmwareInfo = findViewById(R.id.firmwareInfo);
        file = getExternalFilesDir(null)+"";
        // A failure while reading the base leaves the error text in place instead of stopping the
        // activity.
        try {
            updateTextView();
        } catch (Exception e) {
            e.printStackTrace();
            firmwareInfo.setText("Error detecting base.\n");
        }

        // The package files must sit in this folder under the exact names used below; the folder
        // is created if it is absent.
        File firmwareLocation = new File(file);
        if(!firmwareLocation.exists()){
            if(firmwareLocation.mkdir())Log.i(TAG,"created directory");
            else Log.i(TAG,"could not create directory");
        }
        updateFirmware = findViewById(R.id.updateFirmware);
        updateFirmware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncFirmwareUpdate ud = null;

                // If the log file cannot be opened the constructor throws, and the click returns
                // without starting anything.
                try {
                    ud = new AsyncFirmwareUpdate(file+"/PayDroid_5.1.1_Aquarius_V02.3.22_V02.3.23_OTA_DIFF.zip",
                            getApplicationContext(),
                            Constants.INSTALL_FIRMWARE);

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // No listener is set, so the outcome appears only in the daily log file.
                ud.execute();
            }
        });

        findViewById(R.id.installAPK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A new task is built on each click because an AsyncTask instance can run only
                    // once; there is again no listener, so the install result is recorded only in
                    // the log file and logcat.
                    new AsyncFirmwareUpdate(file+"/PAXSTORE_7.0.1.apk", getApplicationContext(), Constants.INSTALL_APK).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // The base buttons get click handlers only when the terminal is on its base; otherwise
            // they do nothing. Any exception from the DAL skips wiring both of them.
            if(NeptuneLiteUser.getInstance().getDal(getApplicationContext()).getSys().isOnBase()){
                findViewById(R.id.updateBase).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AsyncFirmwareUpdate base = null;
                        try {
                            base = new AsyncFirmwareUpdate(file+"/BP60A_Release_20181119(V1.03)_45821bf_SIG.bin", getApplicationContext(), Constants.UPDATE_BP60A);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The listener methods run on the main thread through the task's
                        // callbacks, so they can show toasts and update the text view directly.
                        base.setOnFirmwareUpdateCompleteListener(new AsyncFirmwareUpdate.OnFirmwareUpdateCompleteListener() {

                            @Override
                            public void onFirmwareUpdateComplete() {
                                Toast.makeText(MainActivity.this,"Update V1.03 Completed",Toast.LENGTH_SHORT).show();
                                try {
                                    // Re-reads the base info so the shown version reflects the new
                                    // firmware; a read error is only printed.
                                    updateTextView();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String message) {
                                // message is the exception text from the base update, or the word
                                // null when the exception had no message.
                                Toast.makeText(MainActivity.this,message,Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onStart() {
                                Toast.makeText(MainActivity.this,"Starting Update",Toast.LENGTH_SHORT).show();
                            }
                        });
                        base.execute();

                    }
                });

                // Same flow as the handler above, differing only in the package file name and the
                // completion toast.
                findViewById(R.id.updateBase_new).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AsyncFirmwareUpdate base = null;
                        try {
                            base = new AsyncFirmwareUpdate(file+"/BP60A_Release_20190819(V1.04)_365e370_SIG.bin", getApplicationContext(), Constants.UPDATE_BP60A);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        base.setOnFirmwareUpdateCompleteListener(new AsyncFirmwareUpdate.OnFirmwareUpdateCompleteListener() {

                            @Override
                            public void onFirmwareUpdateComplete() {
                                Toast.makeText(MainActivity.this,"Update V1.04 Completed",Toast.LENGTH_SHORT).show();
                                try {
                                    updateTextView();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String message) {
                                Toast.makeText(MainActivity.this,message,Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onStart() {
                                Toast.makeText(MainActivity.this,"Starting Update",Toast.LENGTH_SHORT).show();
                            }
                        });
                        base.execute();

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two lines, Base Model: followed by getPn and Base Firmware Version: followed by
     * getMonitorVersion, then appends a trailing newline. With no base the text is the single line
     * No base detected. Exceptions from the DAL pass to the caller.
     */
    private void updateTextView() throws Exception {

        StringBuilder sb = new StringBuilder();
        IBase base = NeptuneLiteUser.getInstance().getDal(this).getBase();
        if(base!=null){
            sb.append("Base Model: "+base.getBaseExInfo().getPn()+"\n");
            sb.append("Base Firmware Version: "+base.getBaseExInfo().getMonitorVersion());
        }else {
            sb.append("No base detected");
        }
        sb.append("\n");

        firmwareInfo.setText(sb.toString());
    }
}
