package com.minofen.appbasemodule.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.minofen.appbasemodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the SMS provider and passes the digits found after a key marker in the newest unread
 * inbox message to the callback.
 */
public class AutoVerifySMS {
    
    SmsContent contentObserver;
    
    IVerifyCodeCallback mCallback;
    
    List<Long> readSMSList = new ArrayList<Long>();
    
    Context mContext;
    
    String[] verifyKeys;
    
    public AutoVerifySMS(Context cont){
        mContext = cont;
        // The keys come from one resource string split on '#'. parseVerifyCode splits on the
        // second key, so the resource needs at least two parts.
        verifyKeys = mContext.getString(R.string.sms_verify_keys).split("#");
    }
    
    public void registerListenSMS(IVerifyCodeCallback callback){
        ZALog.d("registerListenSMS = ");
        mCallback = callback;
        if(mCallback == null){
            throw new Error("u must set a call back");
        }
        
        contentObserver = new SmsContent(mContext); 
        mContext.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true,  
                contentObserver);
    }
    
    public void unRegisterListenSMS(){
        ZALog.d("unRegisterListenSMS = ");
        mCallback = null;
        mContext.getContentResolver().unregisterContentObserver(contentObserver);
    }
    
    
    /**
     * A message is identified only by its date value, so two messages with the same timestamp
     * count as one.
     */
    private boolean isRead(Long timestamp){
        
        for(Long item : readSMSList){
            if(item.equals(timestamp)){
                return true;
            }
        }
        return false;
        
    }

    
    /**
     * Every key must appear in the body, and one missing key rejects the message.
     */
    private boolean isZhongANSMS(String body){

        for(String key : verifyKeys){
            if(!body.contains(key)){
                return false;
            }
        }
        
        return true;
        
    }
    
    /**
     * The code is taken from the text after the second key: past the first ASCII or full-width
     * colon, as a run of digits.
     */
    private void parseVerifyCode(String body){
        
        if(!isZhongANSMS(body)){
            return;
        }
        
        String[] arr = body.split(verifyKeys[1]);
        
        if(arr == null || arr.length <= 1){
            return;
        }
        
        String str = arr[1];
        int start = str.indexOf(":");
        if(start == -1){
            // Full-width colon fallback for messages written with CJK punctuation.
            start = str.indexOf("：");
        }
        
        ZALog.d("index = " + start + " body = " + str);
        str = str.substring(start + 1, str.length()).trim();
        
        String verifyCode = "";
        
        for(int i = 0; i < str.length(); i++){
            char item = str.charAt(i);
            if(item >= '0' && item <= '9'){
                verifyCode += item;
            }else{
                break;
            }
        }
        
        ZALog.d("verify code = " + verifyCode);
        if(!Utils.isEmpty(verifyCode)){
            mCallback.verifyCode(verifyCode);
        }
        
    }
    
    
    
    
    /**
     * new Handler() binds to the constructing thread's Looper, so onChange is delivered there.
     */
    private class SmsContent extends ContentObserver {  
  
        public static final String SMS_URI_INBOX = "content://sms/inbox";  
        private Context context = null;  
  
        public SmsContent(Context context) {  
            super(new Handler());  
            this.context = context;  
        }  
  
        @Override  
        public void onChange(boolean selfChange) {  
            super.onChange(selfChange);  
            ZALog.d("sms content was changed thread " );  
            
            Cursor cursor = null;
            try {  
                // newest unread message first
                cursor = context.getContentResolver().query(Uri.parse(SMS_URI_INBOX),  
                        new String[] { "_id", "address", "body", "read","status", "date" }, "read=?",  
                        new String[] { "0" }, "date desc");
                if (cursor != null) {  
                    String content="";  
                    
                    cursor.moveToFirst();
                    // The body always breaks, so each change handles at most the newest unread
                    // message.
                    while (cursor.moveToFirst()) {  
                    	String timestamp = cursor.getString(cursor.getColumnIndex("date"));
                    	Long datetime = Long.parseLong(timestamp);
                        // One message can trigger several onChange calls, and this date check
                        // stops it being parsed twice.
                        if(isRead(datetime)){
                            break;
                        }

                        content = cursor.getString(cursor.getColumnIndex("body"));
                        // The message is recorded before parsing, so a parse that throws still
                        // leaves it marked as handled.
                        readSMSList.add(datetime);
                        parseVerifyCode(content);
                        
                        ZALog.d("sms content body = " + content + " date = " + timestamp);
                        break;
                    }  
                } 
            }catch(Exception e){	
            }finally {  
                // The cursor is closed whether or not parsing threw. Exceptions above are dropped
                // silently.
                if (cursor != null) {  
                    cursor.close();  
                }  
            }  
        }  
    } 
    
    public interface IVerifyCodeCallback{
        
        public void verifyCode(String code);
    }
    
    
}
