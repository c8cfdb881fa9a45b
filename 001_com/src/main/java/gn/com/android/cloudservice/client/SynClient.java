/*
 * Sends one-shot enable and disable requests for backup and anti-theft to an external sync service
 * over a Messenger, and shows toasts for the replies. Each public method passes a request code to
 * sendRequest, which binds to the service, sends one message whose replyTo points at a
 * MessengerClientHandler, and unbinds inside the same connection callback. Replies are dispatched
 * on msg.what: codes 2001 to 2004 only log, 6001 to 6004 show enable or disable result toasts, and
 * any other code is ignored. The singleton keeps the last connected Messenger in a field.
 */
package gn.com.android.cloudservice.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.widget.Toast;

import com.evbeto.account.R;
import com.evbeto.account.sdk.utils.LogUtil;

import gn.com.android.cloudservice.vo.BusinessBeginOutSideVO;
import gn.com.android.cloudservice.vo.BusinessCompleteOutSideVO;
import gn.com.android.cloudservice.vo.CategoryBeginOutSideVO;

public class SynClient {
	
	private static SynClient instance;
	/**
	 * Replaced on each connection and used only inside onServiceConnected to send the request.
	 */
	private Messenger messenger = null;
	
	
	/**
	 * A mutable holder, because the anonymous ServiceConnection can only capture final locals.
	 */
	private static class SendFlag{
		private boolean enabled = false;
		
		public SendFlag(boolean enabled){
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		
	}
	
	private SynClient(){
	}

	static void notifyEnableSuccess(Context context){
		showEnableSuccessToast(context);
	}

	static void notifyEnableFailed(Context context){
		showEnableFailedToast(context);
	}
	
	private void sendRequest(final Context context, final int messageType) {
		
		LogUtil.i("requestMessage="+messageType);
		// ensures the request is sent only once per binding
		final SendFlag sendFlag = new SendFlag(true);
		Intent intent = new Intent();
		intent.setAction("cloudservice.intent.action.ENABLE");
		// Setting the package makes the intent explicit, which bindService requires for service
		// intents on Android 5.0 and later.
		intent.setPackage("gn.com.android.synchronizer");
		// If the service cannot be bound, onServiceConnected never runs, so no request is sent and
		// no toast ever appears.
		context.bindService(intent, new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.e("连接已断开");
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				try{
					LogUtil.i("onServiceConnected,Ibinder" + service.toString());
					messenger = new Messenger(service);
					Message message = Message.obtain(null, messageType);
					// The reply handler is created inside onServiceConnected, which runs on the
					// main thread, so it uses the main looper and can show toasts; it keeps the
					// caller's context for them.
					message.replyTo = new Messenger(new MessengerClientHandler(context));
					if(sendFlag.isEnabled()){
						messenger.send(message);
						sendFlag.setEnabled(false);
					}
				}catch(Exception e){
					LogUtil.e(e);
				}
				// Sits outside the try, so the binding is released whether the send succeeded or
				// threw, and lasts for this one message only.
				context.unbindService(this);
			}
		}, Context.BIND_AUTO_CREATE);

	}
	
	/**
	 * Lazily creates the single instance on first call; it has no state of its own beyond the last
	 * Messenger.
	 */
	public static SynClient getInstance(){
		if(instance == null){
			instance = new SynClient();
		}
		return instance;
	}
	
    private static void onBusinessBegin(BusinessBeginOutSideVO vo){
        try{
        	LogUtil.e("回调业务开始");
        }catch(Exception e){
        	LogUtil.e(e);
        }
	}
    
    private static void onBusinessComplete(BusinessCompleteOutSideVO vo){
    	try{
        	LogUtil.e("回调业务完成");
        }catch(Exception e){
        	LogUtil.e(e);
        }
    }

    private static void onBusinessConflict(){
    	try{
        	LogUtil.e("业务冲突完成");
        }catch(Exception e){
        	LogUtil.e(e);
        }
    }
    
    private static void onCategoryBegin(CategoryBeginOutSideVO vo){
        try{
        	LogUtil.e("回调类别开始");
        }catch(Exception e){
        	LogUtil.e(e);
        }
    }
    
    private static class MessengerClientHandler extends Handler {
    	
    	private Context context = null;
    	
    	public MessengerClientHandler(Context context){
    		this.context = context;
    	}
    	
		@Override
		public void handleMessage(Message msg) {
			LogUtil.i("msg ="+msg.toString());
			// The payload is read from the bundle under "Key" and is null when absent; each case
			// casts it to the value type of that event.
			Object obj = msg.getData().get("Key");
			// Example: a reply with what 6001 shows the enable-success toast, 6004 the
			// disable-failed toast, and 2002 only logs a category start.
			switch (msg.what) {
			case 2001:
				onBusinessBegin((BusinessBeginOutSideVO)obj);
				break;
			case 2003:
				onBusinessComplete((BusinessCompleteOutSideVO)obj);
				break;
			case 2002:
				onCategoryBegin((CategoryBeginOutSideVO)obj);
				break;	
			case 2004:
				onBusinessConflict();
				break;
			case 6001:
				notifyEnableSuccess(context);
				break;
			case 6002:
				notifyEnableFailed(context);
				break;
			case 6003:
				showDisableSuccessToast(context);
				break;
			case 6004:
				showDisableFailedToast(context);
				break;
			default:
				break;
			}

		}
    	
    }
    
	private static void showDisableFailedToast(Context context) {
		// Uses the context captured by the reply handler, which is the one passed to the public
		// request method.
		LogUtil.i("onMessageDisableAntiStolenFailed");
		Toast.makeText(context,
				R.string.disable_anti_failed, Toast.LENGTH_SHORT)
				.show();
	}

	private static void showDisableSuccessToast(Context context) {
		LogUtil.i("onMessageDisableAntiStolenSuccess");
		Toast.makeText(context, R.string.disable_anti_success,
				Toast.LENGTH_SHORT).show();
	}

	private static void showEnableFailedToast(Context context) {
		LogUtil.i("onMessageEnableAntiStolenFailed");
		Toast.makeText(context,
				R.string.enable_anti_failed, Toast.LENGTH_SHORT)
				.show();
	}

	private static void showEnableSuccessToast(Context context) {
		LogUtil.i("onMessageEnableAntiStolenSuccess");
		Toast.makeText(context, R.string.enable_anti_success,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Request codes used here: 3001 and 3002 enable and disable backup, 5001 and 5002 enable and
	 * disable anti-theft.
	 */
	public void disableBackup(Context context) {
		LogUtil.i("disableAllBackUp");
		this.sendRequest(context, 3002);
	}

	public void disableAntiStolen(Context context) {
		LogUtil.i("disableAntiStolen");
		this.sendRequest(context, 5002);
	}

	public void enableBackup(Context context) {
		LogUtil.i("enableAllBackUp");
		this.sendRequest(context, 3001);
	}

	public void enableAntiStolen(Context context) {
		LogUtil.i("enableAntiStolen");
		this.sendRequest(context, 5001);
	}
}
