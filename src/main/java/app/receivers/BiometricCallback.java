/*
 * Handles biometric prompt results. Errors and failed attempts are only logged. A success reads
 * the pending BiometricUsage preference, chooses code 4041 for LOGIN or 4042 for BIND, and sends a
 * message carrying the app id to AppConfig.handler.
 */
package app.receivers;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import androidx.biometric.BiometricPrompt;

import app.config.AppConfig;
import app.files.AppIdUtil;
import app.files.PreferenceStore;

public class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
        private Context context;

        public BiometricCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            Log.e("fingers", "onAuthenticationError");
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Log.e("fingers", "onAuthenticationFailed");
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {

            super.onAuthenticationSucceeded(result);

            Log.e("fingers", "识别成功 onAuthenticationSucceeded");

            String action = PreferenceStore.getString(context, "BiometricUsage");

            // Message.obtain hands back a message whose what is 0, so a usage value other than
            // LOGIN or BIND is sent with code 0.
            Message message = Message.obtain();
            if (action.equals("LOGIN")) {
                message.what = 4041;
            }

            if (action.equals("BIND")) {
                message.what = 4042;
            }

            // The stored usage is removed before sending, so each stored value is used by only one
            // success.
            PreferenceStore.remove(context, "BiometricUsage");

            message.obj = AppIdUtil.getAppId(context);
            AppConfig.handler.sendMessage(message);
        }
    }
