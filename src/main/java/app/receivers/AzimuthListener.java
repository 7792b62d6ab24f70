/*
 * Forwards sensor readings as script calls while the CircleShow preference is on. Each change
 * rounds the first sensor value to two decimals and wraps it in a self-invoking script that calls
 * UpdateAzimuth. The script is then sent as message 302 on AppConfig.handler.
 */
package app.receivers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.util.Log;

import app.config.AppConfig;
import app.files.PreferenceStore;

public class AzimuthListener implements SensorEventListener {
    private Context context;
    public AzimuthListener(Context context) {
        this.context = context;
    }

    public void onSensorChanged(SensorEvent event) {
        try {
            boolean circleShow = PreferenceStore.getBoolean(context, "CircleShow");
            if (circleShow) {
                // Example: 123.456 becomes 12345.6, which rounds to 12346 and gives 123.46.
                float value = event.values[0];
                // round to two decimal places
                value = (float) (Math.round(value * 100) / 100.0F);

                // The script's own try/catch swallows any error thrown by the UpdateAzimuth call.
                String script = "(function AppFunc_UpdateAzimuth(){" +
                        "       try{" +
                        "         UpdateAzimuth(" + value + ")" +
                        "       }catch(e){ }" +
                        "    })()";

                Message message = Message.obtain();
                message.what = 302;
                message.obj = script;
                AppConfig.handler.sendMessage(message);
            }
        } catch (Exception e) {
            // A failure, such as reading the preference, is only logged, and no message is sent.
            Log.e("onSensorChanged", e.getMessage());
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
