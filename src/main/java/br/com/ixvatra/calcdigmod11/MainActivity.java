/*
 * Screen that computes modulus-11 check digits for a digit string. Preset buttons fill in the
 * count of check digits, the weight limit and the Soma X10 option for common document types and
 * then run calculaDigito, which validates the fields and passes them to the static
 * calculaDigitoMod11. onCreate also sets up ads and starts the one-time message fetch, whose task
 * onDestroy cancels.
 */
package br.com.ixvatra.calcdigmod11;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Aplicativo para calcular o Digito Verificador N° Módulo 11.
 */
public class MainActivity extends Activity {

	TextView txtNumEntrada;
	TextView txtQtdDig;
	TextView txtLimMult;
	TextView txtDigVerif;
	CheckBox chkSomaX10;
	BuscaMensagens buscaMens;
	private AdsMob adsMob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Inicializa o Ads SDK
		adsMob = new AdsMob(this);
		adsMob.initApp();

		// Carrega Banner
		adsMob.initBanner();

		// Verifica se deve exibir mensagem em tela ou notificação
		buscaMens = new BuscaMensagens(this);

		txtNumEntrada = findViewById(R.id.txtNumEntrada);
		txtQtdDig = findViewById(R.id.txtQtdDig);
		txtLimMult = findViewById(R.id.txtLimMult);
		txtDigVerif = findViewById(R.id.txtDigVerif);
		chkSomaX10 = findViewById(R.id.chkSomaX10);
	}

	/**
	 * Presets: calcCPF uses weights up to 12 with two digits, calcCNPJ weights up to 9 with two
	 * digits, calcRGSP weights up to 9 with one digit and no Soma X10, and calcPisOutros weights
	 * up to 9 with one digit and Soma X10.
	 */
	public void calcCPF(View view) {
		txtLimMult.setText("12");
		txtQtdDig.setText("2");
		chkSomaX10.setChecked(true);
		calculaDigito();
	}

	public void calcCNPJ(View view) {
		txtLimMult.setText("9");
		txtQtdDig.setText("2");
		chkSomaX10.setChecked(true);
		calculaDigito();
	}

	public void calcRGSP(View view) {
		txtLimMult.setText("9");
		txtQtdDig.setText("1");
		chkSomaX10.setChecked(false);
		calculaDigito();
	}

	public void calcPisOutros(View view) {
		txtLimMult.setText("9");
		txtQtdDig.setText("1");
		chkSomaX10.setChecked(true);
		calculaDigito();
	}

	public void selLimpar(View view) {
		txtNumEntrada.setText("");
		txtQtdDig.setText("");
		txtLimMult.setText("");
		chkSomaX10.setChecked(false);
		txtDigVerif.setText("");
		txtNumEntrada.requestFocus();
	}

	public void calcGenerico(View view) {
		calculaDigito();
	}

	/**
	 * Clears the old result first, then checks the fields in order, alerting and focusing the
	 * first invalid one; without Soma X10 only one digit is accepted, matching what
	 * calculaDigitoMod11 computes.
	 */
	public void calculaDigito() {
		int qtdDig, limMult;
		txtDigVerif.setText("");
		String sNumEntrada = txtNumEntrada.getText().toString();
		String sQtdDig = txtQtdDig.getText().toString();
		String sLimMult = txtLimMult.getText().toString();
		Boolean somaX10 = chkSomaX10.isChecked();
		if (sNumEntrada.equals("")) {
			PopUp.alert(this, "Informe o Número de entrada.");
			txtNumEntrada.requestFocus();
			return;
		}
		if (sQtdDig.equals("")) {
			PopUp.alert(this, "Informe a Quantidade de dígitos.");
			txtQtdDig.requestFocus();
			return;
		}
		qtdDig = Integer.parseInt(sQtdDig);
		if (qtdDig <= 0) {
			PopUp.alert(this, "Quantidade de dígitos inválida.");
			txtQtdDig.requestFocus();
			return;
		}
		if (!somaX10 && qtdDig != 1) {
			PopUp.alert(this, "Sem a Soma X10 só é possível calcular 1 único dígito.");
			txtQtdDig.requestFocus();
			return;
		}
		if (sLimMult.equals("")) {
			PopUp.alert(this, "Informe o Limite de multiplicação.");
			txtLimMult.requestFocus();
			return;
		}
		limMult = Integer.parseInt(sLimMult);
		if (limMult <= 0) {
			PopUp.alert(this, "Limite de multiplicação inválido.");
			txtLimMult.requestFocus();
			return;
		}

		txtDigVerif.setText(calculaDigitoMod11(sNumEntrada, qtdDig, limMult, somaX10));
	}

	/**
	 * For each check digit it sums the digits right to left with weights 2, 3, ... up to limMult,
	 * restarting at 2, appends the result and repeats over the longer string. For "123" with
	 * limMult 9: 3×2 + 2×3 + 1×4 = 16; with Soma X10, 160 % 11 = 6, giving "6"; without it, 16 %
	 * 11 = 5. Only the plain form can give 10, written "X"; with Soma X10 a 10 becomes 0.
	 */
	public static String calculaDigitoMod11(String numero, int qtdDig, int limMult, boolean somaX10) {
		String sDig = numero;

		// Forcing one digit also keeps an appended "X" from being parsed in a later round.
		if (!somaX10) {
			qtdDig = 1;
		}

		for (int digito = 1; digito <= qtdDig; digito++) {

			int soma = 0;
			int i = sDig.length() - 1;
			int mult = 2;
			while (i >= 0) {
				// Every character must be a decimal digit, or parseInt throws.
				int n = Integer.parseInt(sDig.substring(i, i + 1));
				soma += n * mult;
				mult++;
				if (mult > limMult) {
					mult = 2;
				}
				i--;
			}
			int vl;
			if (somaX10) {
				vl = soma * 10 % 11 % 10;
			} else {
				vl = soma % 11;
			}
			if (vl == 10) {
				sDig = sDig + "X";
			} else {
				sDig = sDig + String.valueOf(vl);
			}
		}
		// Returns only the last qtdDig characters, the computed digits without the input.
		return(sDig.substring(sDig.length() - qtdDig, sDig.length()));
	}

	/**
	 * Limpa o valor calculado quando muda o Número de entrada
	 * @param view View do campo
	 */
	public void selNumEntrada(View view) {
		txtDigVerif.setText("");
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.confirma_saida));
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming ends the whole process, not just this activity.
				System.exit(0);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_compartilhar:
				Intent it = new Intent();
				it.setAction(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/details?id=br.com.ixvatra." + getString(R.string.app_id));
				it.setType("text/plain");

				startActivity(it);
				return true;
			case R.id.menu_sobre:
				Intent intent = new Intent(this, SobreActivity.class);
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Cancels the message fetch so it stops reading once this activity is gone.
		buscaMens.finaliza();
		super.onDestroy();
	}
}
