/*
 * Routes in-game SMS purchases to a payment provider and reports each result back to native game
 * code. InitApplication picks the provider and must run first; initSDK then stores the activity
 * and loads saved purchase flags. A purchase starts in into_MessageDialog or into_Message, which
 * record the item id in messageType and set isInPaying. sendSuccessLogic or sendMessageCancel
 * later clears isInPaying, logs an analytics event, and queues the matching native callback on the
 * GL thread. Success also saves the flags, so only one purchase is in flight at a time.
 */
package com.cl.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cl.sms.eg.EG3wSms;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

import javax.microedition.rms.RecordStore;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SmsSDK {

    /**
     * Purchase ids run from 0 to 9 and index SMS_DESC, isHaveBuy and the analytics event name.
     */
    public static final int	TYPE_BUY_LEVEL 		= 0;

    public static final int	TYPE_BUY_QIANNENG0 	= 1;

    public static final int	TYPE_BUY_QIANNENG1 	= 2;
    public static final int	TYPE_BUY_QIANNENG2 	= 3;

    public static final int	TYPE_BUY_MONEY0 	= 4;

    public static final int	TYPE_BUY_MONEY1 	= 5;

    public static final int	TYPE_BUY_MONEY2 	= 6;

    public static final int	TYPE_BUY_LIBAO 		= 7;

    public static final int	TYPE_BUY_LIFE 		= 8;

    public static final int	TYPE_BUY_BAOLU 		= 9;


    /**
     * Set by initSDK. It serves as the context for the overloads that take none and for analytics
     * events.
     */
    public static Activity smsActivity;

    /**
     * Null until InitApplication assigns a provider.
     */
    private static SmsInfo smsinfo;
    
    private static final String STR_RMS = "mewSmsData";

    
    /**
     * Confirmation text for each purchase id. Its 10 entries cover ids 0 to 9 only.
     */
    private static final String[] SMS_DESC = {
    	    	"开启后续关卡，送套装和道具，您仅需花费8元",
    			"购买5个潜能点，您仅需花费2元", 
    			"购买20个潜能点，您仅需花费5元",
    			"购买50个潜能点，您仅需花费10元",
    			"购买2000金币，您仅需花费3元",
    			"购买6000金币，您仅需花费6元",
    			"购买20000金币，您仅需花费15元",
    			"购买100个潜能点，30000金币，您仅需花费20元",
    			"复活角色，继续战斗，送一个暴怒，您仅需花费4元",
    			"购买3次暴怒，您仅需花费4元"
    };

    /**
     * True from an accepted pay call until a success or cancel result arrives. While it is set,
     * every new purchase request is refused.
     */
    public static boolean isInPaying = false;

    /**
     * Keeps a second confirmation dialog from opening while one is showing.
     */
    private static boolean isInDialog = false;

    /**
     * Bought flags by purchase id, 20 slots by default; readRmsData replaces the array with the
     * saved length.
     */
    public static boolean[] isHaveBuy = new boolean[20];

    /**
     * checkSIM runs only for the two combined types, so with this default the type never changes.
     */
    public static SMS_TYPE smsType = SMS_TYPE.TYPE_EG3W;

    public enum SMS_TYPE {
        TYPE_CM, TYPE_MM, TYPE_EG, TYPE_WO,TYPE_MM_EG_WO,TYPE_CM_EG_WO,TYPE_EG3W
    }
	
	
    /**
     * The combined types are resolved from the SIM first. Every named case builds EG3wSms. A
     * combined type left unresolved, because the IMSI is null or has an unknown prefix, falls to
     * the default branch, which only shows a toast.
     */
    public static void InitApplication(Context appcontext) {
    	if(smsType == SMS_TYPE.TYPE_MM_EG_WO || smsType == SMS_TYPE.TYPE_CM_EG_WO)
    		SmsSDK.checkSIM(appcontext.getApplicationContext());
        switch (smsType) {
        case TYPE_CM:
            smsinfo = new EG3wSms();
            break;
        case TYPE_MM:
            smsinfo = new EG3wSms();
            break;
        case TYPE_EG:
            smsinfo = new EG3wSms();
            break;
        case TYPE_WO:
            smsinfo = new EG3wSms();
            break;
        case TYPE_EG3W:
            smsinfo = new EG3wSms();
            break;
        default :
        	Toast.makeText(appcontext.getApplicationContext(),"无法读取sim卡运营商信息",Toast.LENGTH_LONG).show();
        	break;
        }
        smsinfo.InitApplication(appcontext);
    }

    /**
     * Must follow InitApplication, which creates the provider it uses.
     */
    public static void initSDK(Activity context) {
        smsActivity = context;
        smsinfo.initSDK(context);
        SmsSDK.readRmsData();
    }

    /**
     * A non-repeatable item already bought is refused, and so is any request while a payment is
     * pending. For example, id 0 with isRepeated false and isHaveBuy[0] true returns false without
     * calling pay. Only an accepted pay call sets isInPaying and messageType.
     */
    public static boolean into_Message(Context context, int id, boolean isRepeated) {
        if ((isRepeated || !isHaveBuy[id]) && !isInPaying) {
           
        	if (smsinfo.pay(context, isRepeated, id)) {
            	isInPaying = true;
            	SmsSDK.messageType = id;
    	        return true;
            }
        }
        return false;
    }

    /**
     * Posts the work to the UI thread and returns true at once, whatever the outcome. The "open"
     * event reads messageType, which into_Message changes only when the provider accepts.
     */
    public static boolean into_Message(int id, boolean isRepeated) {
    	 AppActivity.sActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 SmsSDK.into_Message(smsActivity, id, isRepeated);
		         SmsSDK.onEvent(SmsSDK.messageType, "open");
			}
		});
    	
        return true;
    }


    /**
     * messageType is set before the dialog so the "No" path reports this id through
     * sendMessageCancel. Because the dialog can't be cancelled, one of the buttons always clears
     * isInDialog. The method returns false even when the dialog is shown; results arrive through
     * the callbacks.
     */
    public static boolean into_MessageDialog(final Context context, final int id, final boolean isRepeated) {
        if ((isRepeated || !isHaveBuy[id]) && !isInPaying && !isInDialog) {
            SmsSDK.isInDialog = true;
            SmsSDK.messageType = id;
            new AlertDialog.Builder(context).setMessage(SMS_DESC[id])
            .setCancelable(false)
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SmsSDK.isInDialog = false;
                            SmsSDK.sendMessageCancel();
                        }
                    }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SmsSDK.isInDialog = false;
                            SmsSDK.into_Message(context, id, isRepeated);
                        }
                    }).show();

        }
        return false;
    }

    /**
     * Uses the activity stored by initSDK as the dialog context.
     */
    public static boolean into_MessageDialog( int id, boolean isRepeated) {
        return SmsSDK.into_MessageDialog(smsActivity, id, isRepeated);
    }

    public static boolean isMusicEnabled() {
        return smsinfo.isMusicEnabled();
    }

    public static boolean isLogin() {
        return smsinfo.isLogin();
    }

    public static void moreGame(Context context) {
        smsinfo.moreGame(context);
    }
    
    public static void moreGame() {
    	smsinfo.moreGame(smsActivity);
    }

    public static void exitGame(Context context) {
        smsinfo.exitGame(context);
    }

    public static void exitGame() {
    	smsinfo.exitGame(smsActivity);
    }

    public static void onPause(Context context) {
        smsinfo.onPause(context);
    }

    public static void onResume(Context context) {
        smsinfo.onResume(context);
    }

    public static void onDestroy(Context context) {
		smsinfo.onDestroy(context);
	}

	
	// Record 1 holds the purchase flags: their count, then one boolean each.
	private static void saveRmsData() {
		// Opens the existing store. If that fails, it creates one with a one-byte placeholder so
		// that record 1, the first record id in a RecordStore, exists for setRecord.
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STR_RMS, false);
		} catch (final Exception ex) {}
		if (rs == null) {
			rs = RecordStore.openRecordStore(STR_RMS, true);
			rs.addRecord(new byte[1], 0, 1);
		}
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				// Writes the count as an int, then the booleans. readRmsData reads them back in
				// the same order.
				dos.writeInt(isHaveBuy.length);
				for (int i = 0; i < isHaveBuy.length; i++) {
					dos.writeBoolean(isHaveBuy[i]);
				}
			} catch (final Exception ex) {
			}
			dos.close();
			final byte[] sav = baos.toByteArray();
			rs.setRecord(1, sav, 0, sav.length);
			rs.closeRecordStore();
			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void readRmsData() {
		// Opens without creating, so nothing loads before the first save has made the store.
		RecordStore rs = RecordStore.openRecordStore(STR_RMS, false);
		try {
			if (rs != null) {
				final byte[] load = rs.getRecord(1);
				if (load != null) {
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(load));
					int len = dis.readInt();
					// The array takes the saved length rather than the default 20.
					isHaveBuy = new boolean[len];
					for (int i = 0; i < isHaveBuy.length; i++) {
						isHaveBuy[i] = dis.readBoolean();
					}
					dis.close();
					rs.closeRecordStore();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Maps the IMSI prefix to a carrier type. Prefixes 46000, 46002 and 46007 give TYPE_MM when
	 * the type was TYPE_MM_EG_WO and TYPE_CM otherwise. 46001 and 46006 give TYPE_WO, 46003 and
	 * 46005 give TYPE_EG, and an empty IMSI is handled like the first group. Any other prefix
	 * leaves smsType unchanged.
	 */
	private  static  void checkSIM(Context context){
		     TelephonyManager telManager =  
		         (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		      try{
		       String imsi = telManager.getSubscriberId();  
		       if(imsi != null){
		        if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")){
		            //中国移动
		           switch(smsType){
		        	case TYPE_MM_EG_WO :
		        		smsType = SMS_TYPE.TYPE_MM;
		        		break;
		        	default :
		        		smsType = SMS_TYPE.TYPE_CM;
		        		break;
		        	}    
		        }else if(imsi.startsWith("46001") || imsi.startsWith("46006")){
		       
		           //中国联通
		           smsType = SMS_TYPE.TYPE_WO;
		            }else if(imsi.startsWith("46003") || imsi.startsWith("46005")){
		             //中国电信
		            
		        	smsType = SMS_TYPE.TYPE_EG;
		            
		            }
		            else if(imsi.equals("")){
		            	//无法获取sim卡信息
		            	switch(smsType){
			        	case TYPE_MM_EG_WO :
			        		smsType = SMS_TYPE.TYPE_MM;
			        		break;
			        	default :
			        		smsType = SMS_TYPE.TYPE_CM;
			        		break;
			        	}
		            }
		                  
		       }
		      } catch (Exception e) {
		       e.printStackTrace();   
		      }     
		 }

	/**
	 * Id of the purchase in flight. The start methods write it and the result handlers read it.
	 */
	private static int messageType = 0;
	

    
    /**
     * Implemented in native code and invoked only from the GL thread.
     */
    public static native void nativeSuccess(final int realIndex);
    
    public static void buySuccessJava(final int realIndex) {
        // queueEvent runs the native call on the GL render thread rather than the caller's thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
            	nativeSuccess(realIndex);
            }
        });
    }
    
    public static native void nativeCancel(final int realIndex);
    
    public static void buyCancelJava(final int realIndex) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
            	nativeCancel(realIndex);
            }
        });
    }

	
	/**
	 * Expects an earlier accepted into_Message. The flag is set before saveRmsData so the stored
	 * data includes this purchase.
	 */
	public static void sendSuccessLogic() {
		SmsSDK.isInPaying = false;
		SmsSDK.isHaveBuy[SmsSDK.messageType] = true;
		SmsSDK.onEvent(SmsSDK.messageType, "success");
		SmsSDK.buySuccessJava(SmsSDK.messageType);
		SmsSDK.saveRmsData();
	}
	
	/**
	 * Leaves the bought flags unchanged, so the same item can be requested again.
	 */
	public static void sendMessageCancel() {
		SmsSDK.isInPaying = false;
		SmsSDK.onEvent(SmsSDK.messageType, "fail");
		SmsSDK.buyCancelJava(SmsSDK.messageType);
	}

	
	/**
	 * Event name is "Tools" plus id + 1, so id 0 logs "Tools1", with a value of 1 and the result
	 * type in the map.
	 */
	public static void onEvent(int id, String typeName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", typeName);
        MobclickAgent.onEventValue(SmsSDK.smsActivity, "Tools" + (id + 1), map, 1);
	}

}
