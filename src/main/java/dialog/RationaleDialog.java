/*
 * Shows a fixed title and the message set before display in a custom layout. Either button only
 * closes the dialog, so the dialog itself never grants or refuses anything.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrovo.ldmap.R;

/**
 * Tells the user why a permission is asked for while the system asks for it.
 */
public class RationaleDialog extends DialogFragment {
    /**
     * Stays empty until setMessage is called, so an unset dialog shows a blank body.
     */
    private String message = "";

    public static RationaleDialog newInstance() {
        return new RationaleDialog();
    }

    /**
     * Returns this, so the call can be chained after newInstance and before the dialog is shown.
     */
    public RationaleDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission, container, false);
        ((TextView) view.findViewById(R.id.fragment_permission_title)).setText("权限说明");
        ((TextView) view.findViewById(R.id.fragment_permission_content)).setText(message);
        // One listener is shared by both buttons, so both buttons act the same.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.btn_negtiveBn).setOnClickListener(dismiss);
        view.findViewById(R.id.btn_positiveBn).setOnClickListener(dismiss);
        return view;
    }
}
