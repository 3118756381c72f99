/*
 * Runs the library's main screen: it loads the user profile from the launching intent and
 * registers mHandler with GvMessageManager. Background code such as GvC2dmReceiver can then post
 * messages that this handler turns into dialogs or push-registration state. onCreate starts an
 * update check and settles push registration through initializeC2dm. Each onStart sends the
 * profile if it is not saved yet, and each onResume runs a torchwood task. The static myActivity
 * is set in onCreate and cleared in onDestroy, which also ends the whole process.
 */
package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Window;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.news.NexusXmlChecker;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.profile.GvProfileSender;
import com.rentevo.lib.profile.GvTorchwood;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvViewController;

import java.util.Locale;

public class GvActivity extends Activity {

    //! a variable for using as an identifier
    public static GvActivity myActivity = null;

    /**
     * Code 10 shows a dialog that cannot be cancelled; codes 11 and 12 show a dialog with an OK
     * button.
     */
    private static final int MSG_ERROR_MESSAGE = 10;
    private static final int MSG_ERROR_NETWORK_MESSAGE = 11;
    private static final int MSG_ERROR_SERVICE_MESSAGE = 12;

    //C2DM 관련 메세지
    public static final int MSG_REPORT_C2DM_REGISTERD = 50;
    public static final int MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET = 52;
    public static final int MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET = 53;


    /**
     * True from onPause until the next onResume; public and static so other code can check whether
     * the screen is in the foreground.
     */
    public static boolean mPause = false;

    // Handler
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy are ignored.
            if (myActivity == null)
                return;

            switch (msg.what) {
                case MSG_ERROR_MESSAGE:
                case MSG_ERROR_SERVICE_MESSAGE:
                case MSG_ERROR_NETWORK_MESSAGE:
                {
                    Dialog alert;
                    String name = "Warning";
                    // The title becomes Korean only when the language code equals Locale.KOREA's
                    // string, "ko_KR".
                    if (GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) {
                        name = "경고";
                    }
                    if (msg.what == MSG_ERROR_MESSAGE) {
                        alert = GvUtils.getNonCancelalbeAlertDialog(GvActivity.this,
                                name,
                                (String) msg.obj);

                        alert.setCancelable(false);
                        alert.show();
                    } else {
                        // The OK listener does nothing, because an AlertDialog button dismisses
                        // the dialog by itself.
                        alert = new AlertDialog.Builder(GvActivity.this).setTitle(name).setMessage((String) msg.obj)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();

                        alert.show();
                    }
                }
                break;
                case MSG_REPORT_C2DM_REGISTERD:
                {
                    GvUtils.log("+--------------------");
                    GvUtils.log("|C2DM\tMSG_REPORT_C2DM_REGISTERD");
                    GvUtils.log("|C2DM\tmsg 1 " + msg.obj);
                    GvUtils.log("+--------------------");


                    // The ID is stored first, so the upload below and later launches read the same
                    // stored value.
                    GvDataManager.shared().saveRegistrationId(GvActivity.this, (String) msg.obj);

                    sendRegistraionID(GvDataManager.shared().loadRegistrationId(GvActivity.this));


                }
                break;
                case MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET:
                {
                    GvUtils.log("+-------------------------------");
                    GvUtils.log("|C2DM\tMSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET\t ");
                    GvUtils.log("+-------------------------------");
                    // Recording the upload lets initializeC2dm skip resending the ID on later
                    // launches.
                    GvDataManager.shared().setRegisrationIdSent(GvActivity.this, true);
                }
                break;
                case MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET:
                {
                    GvUtils.log("+-------------------------------");
                    GvUtils.log("|C2DM\tMSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET\t ");
                    GvUtils.log("+-------------------------------");
                    // Stops initializeC2dm from sending the unregistration again while the user
                    // still declines push.
                    GvDataManager.shared().setUnRegisrationSent(GvActivity.this, true);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 엑티비티가 생성될 때 호출한다.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        GvUtils.log("+--------------------");
        GvUtils.log("| GvActivity");
        GvUtils.log("+--------------------");

        // Declare myActivity
        myActivity = this;

        // Set UserData
        GvProfileData.setProfileWithBundle(this.getIntent().getBundleExtra("profileBundle"));

        // Declare MessageHandler
        GvMessageManager.shared().setMessageHandler(mHandler);

        // Update check
        NexusXmlChecker updateChecker = new NexusXmlChecker(this);
        // The update check runs once for each onCreate.
        updateChecker.execute();

        //C2DM 초기화
        initializeC2dm();

    }

    /**
     * 엑티비티가 멈추면 호출한다.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onStart.
        this.doTorchwood();	//# Torchwood 사용

        mPause = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Send Certification Data
        sendCertificationData();

    }

    @Override
    protected void onStop() {
        super.onStop();


    }


    /**
     * 엑티비티가 소멸될 때 호출한다.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Views are released before the process is killed, because nothing runs after killProcess.
        GvViewController.shared().releaseAll();



        myActivity = null;
        // Killing the process ends every other component in it and resets all static fields,
        // including mPause.
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        GvUtils.log("+---- GvActivity On Activity Result ------");
        GvUtils.log("| requestCode : " + requestCode);
        GvUtils.log("| resultCode : " + resultCode);
        // Results are only logged, and no request code leads to any action.
        GvUtils.log("+-----------------------------------------");
    }

    private void sendCertificationData()
    {
        if ( !GvProfileData.isProfileSaved(this) )
        {
            GvProfileSender sendProfile = new GvProfileSender();
            sendProfile.setProfileData(this);
            sendProfile.execute(GvProfileSender.TYPE_PROFILE);
        }
    }


    //C2DM
    public void initializeC2dm()
    {
        // Accepted with no stored ID: register in the background. Accepted with an ID not yet
        // sent: upload it. Declined with no unregistration sent: send one. Accepted with an ID
        // already sent: nothing happens.
        if(GvDataManager.shared().isUserAcceptC2dm(this))
        {
            String regiID = GvDataManager.shared().loadRegistrationId(this);
            if(regiID == null)
            {
                C2dmRegisterTask registerTask = new C2dmRegisterTask();
                registerTask.execute("REGISTER");
            }
            else
            {
                if(!GvDataManager.shared().isRegisrationIdSent(this))
                {
                    sendRegistraionID(regiID);
                }
            }
        }
        else
        {
            if(!GvDataManager.shared().isUnregisrationSent(this))
            {
                sendUnregistraion();
            }
        }


    }

    //for ansyc task class
    private class C2dmRegisterTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... params)
        {
            if(params[0].equals("REGISTER"))
            {
                registerC2DM();
            }
            else if(params[0].equals("UNREGISTER"))
            {
                unregisterC2DM();
            }
            return null;
        }
    }



    /**
     * Reads the stored ID again and uploads that one; when nothing is stored, no upload happens.
     */
    private void sendRegistraionID(String _registrationId)
    {
        String _regiId = GvDataManager.shared().loadRegistrationId(this);

        GvUtils.log("+-------------------------------");
        GvUtils.log("|C2DM sendRegistraionID\t\t ");
        GvUtils.log("|C2DM _regiId " + _regiId);
        GvUtils.log("+-------------------------------");

        if(_regiId != null)
        {
            GvProfileSender sendProfile = new GvProfileSender();
            sendProfile.setProfileData(this);
            sendProfile.setAdditionalC2dmInfo(this, _regiId);
            sendProfile.execute(GvProfileSender.TYPE_PUSH_ID);
        }

    }

    private void sendUnregistraion()
    {
        String _regiId = GvDataManager.shared().loadRegistrationId(this);

        GvUtils.log("+-------------------------------");
        GvUtils.log("|C2DM sendUnregistraionID\t\t ");
        GvUtils.log("|C2DM _regiId " + _regiId);
        GvUtils.log("+-------------------------------");

        if(_regiId != null)
        {
            GvProfileSender sendProfile = new GvProfileSender();
            sendProfile.setProfileData(this);
            sendProfile.setAdditionalC2dmInfo(this, _regiId);
            // The state "0" is sent as the TYPE_PUSH_STATE value, alongside the stored ID.
            sendProfile.execute(GvProfileSender.TYPE_PUSH_STATE,"0");
        }

        // The stored ID is cleared even when no upload was made, so a later acceptance starts a
        // fresh registration in initializeC2dm.
        GvDataManager.shared().saveRegistrationId(this, null);
    }


    private void registerC2DM()
    {
        GvUtils.log("@@@@ registerC2DM Intent !!!");
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The PendingIntent tells the push service which app is asking. Its reply arrives as a
        // REGISTRATION broadcast that GvC2dmReceiver turns into MSG_REPORT_C2DM_REGISTERD.
        registrationIntent.putExtra("app",PendingIntent.getBroadcast(myActivity, 0, new Intent(), 0)); // boilerplate
        registrationIntent.putExtra("sender", "push.sender@mail.example");
        startService(registrationIntent);
    }

    private void unregisterC2DM()
    {
        // Reached only through C2dmRegisterTask with "UNREGISTER".
        Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        unregIntent.putExtra("app",PendingIntent.getBroadcast(myActivity, 0, new Intent(), 0)); // boilerplate
        startService(unregIntent);
    }

    public void doTorchwood() {
        // A new task object is built on every resume.
        GvTorchwood torchwood = new GvTorchwood(this);
        torchwood.execute();
    }
}
