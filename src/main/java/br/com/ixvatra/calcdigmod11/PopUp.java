/*
 * Static helpers that show a message in a one-button alert dialog or in a short or long toast.
 */
package br.com.ixvatra.calcdigmod11;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class PopUp {
	public static void alert(Context contexto, String msg, String titulo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setInverseBackgroundForced(true);
		builder.setMessage(msg);
		if (titulo != "") {
			builder.setTitle(titulo);
		}
		// The OK button does nothing beyond closing the dialog.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void alert(Context contexto, String msg) {
		// Passes an empty title, which the check in the three-argument form skips, so the dialog
		// has no title.
		alert(contexto, msg, "");
	}

	public static void tip(Context contexto, String msg) {
		Toast t = Toast.makeText(contexto, msg, Toast.LENGTH_SHORT);
		t.show();
	}

	public static void tipl(Context contexto, String msg) {
		Toast t = Toast.makeText(contexto, msg, Toast.LENGTH_LONG);
		t.show();
	}
}
