/*
 * Shows the about screen, setting its txtVersao text to "Versão " followed by the name that
 * Apl.getVersionName returns for this activity.
 */
package br.com.ixvatra.calcdigmod11;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tela "Sobre": nome e versão do aplicativo.
 */
public class SobreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre);

		TextView txtVersao = findViewById(R.id.txtVersao);
		txtVersao.setText("Versão " + Apl.getVersionName(this));
	}
}
