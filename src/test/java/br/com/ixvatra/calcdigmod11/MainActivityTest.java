/*
 * Drives MainActivity's check-digit screen under Robolectric through its buttons, menu, back key,
 * ad helper and PopUp helpers. Each test gets a fresh activity after url.mensagens is set, so the
 * fetch started at setup gets no answer and leaves no dialog of its own. preenche fills the four
 * inputs, toca clicks a view by its visible text and resultado reads the result field, so most
 * tests follow the pattern fill, click, compare.
 */
package br.com.ixvatra.calcdigmod11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity tela;

	@Before
	public void abre() {
		// Nenhum teste daqui busca mensagens no servidor fixo: a porta 1 recusa a conexão.
		System.setProperty("url.mensagens", "http://127.0.0.1:1/");
		tela = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * An empty string leaves a field blank, so a preset button can fill it or the generic button
	 * can reject it.
	 */
	private void preenche(String num, String qtd, String lim, boolean somaX10) {
		tela.txtNumEntrada.setText(num);
		tela.txtQtdDig.setText(qtd);
		tela.txtLimMult.setText(lim);
		tela.chkSomaX10.setChecked(somaX10);
	}

	private void toca(String botao) {
		ArrayList<View> v = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the given text, ignoring case,
		// and the first match is clicked; if nothing matches, get(0) throws
		// IndexOutOfBoundsException.
		tela.getWindow().getDecorView().findViewsWithText(v, botao, View.FIND_VIEWS_WITH_TEXT);
		v.get(0).performClick();
	}

	private String resultado() {
		return tela.txtDigVerif.getText().toString();
	}

	@Test
	public void iniciaComTodasAsViewsEBanner() {
		Intent it = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("br.com.ixvatra.calcdigmod11");
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(tela.getApplication() instanceof Apl);
		for (int id : new int[] {R.id.txtNumEntrada, R.id.txtQtdDig, R.id.txtLimMult, R.id.chkSomaX10, R.id.txtDigVerif}) {
			assertTrue(tela.findViewById(id).isShown());
		}
		LinearLayout adView = tela.findViewById(R.id.adView);
		assertTrue(adView.getChildAt(0) instanceof AdView);
		// Not PENDING shows that setup already started the fetch task, even though the task cannot
		// reach a server.
		assertNotEquals(AsyncTask.Status.PENDING, tela.buscaMens.getStatus());
	}

	@Test
	public void cpf() {
		preenche("111444777", "", "", false);
		// Standard CPF arithmetic: 1·10+1·9+1·8+4·7+4·6+4·5+7·4+7·3+7·2=162, 162 mod 11=8 and
		// 11−8=3; with 3 appended the second pass sums 204, 204 mod 11=6 and 11−6=5, giving 35.
		toca("CPF");
		assertEquals("35", resultado());
		// The CPF button overwrites the blank inputs with a limit of 12, two digits and Soma X10
		// on.
		assertEquals("12", tela.txtLimMult.getText().toString());
		assertEquals("2", tela.txtQtdDig.getText().toString());
		assertTrue(tela.chkSomaX10.isChecked());
	}

	@Test
	public void cnpj() {
		preenche("112223330001", "", "", false);
		toca("CNPJ");
		assertEquals("81", resultado());
	}

	@Test
	public void rgspMostraXNoLugarDe10() {
		preenche("24681357", "2", "", true);
		toca("RG-SP");
		assertEquals("X", resultado());
		// RG-SP unchecks Soma X10 even though preenche checked it.
		assertFalse(tela.chkSomaX10.isChecked());
	}

	@Test
	public void pisOutros() {
		preenche("1201562724", "", "", false);
		toca("PIS/Outros");
		assertEquals("5", resultado());
	}

	@Test
	public void generico() {
		preenche("123", "1", "9", true);
		toca("Calcular");
		assertEquals("6", resultado());
	}

	@Test
	public void genericoValidaOsCampos() {
		// Each row holds the number, digit count, limit and expected alert; preenche leaves Soma
		// X10 off, so a count of 2 trips the single-digit rule.
		String[][] casos = {
			{"", "1", "9", "Informe o Número de entrada."},
			{"123", "", "9", "Informe a Quantidade de dígitos."},
			{"123", "0", "9", "Quantidade de dígitos inválida."},
			{"123", "2", "9", "Sem a Soma X10 só é possível calcular 1 único dígito."},
			{"123", "1", "", "Informe o Limite de multiplicação."},
			{"123", "1", "0", "Limite de multiplicação inválido."},
		};
		for (String[] caso : casos) {
			preenche(caso[0], caso[1], caso[2], false);
			// A preset 9 shows that a failed validation also clears an earlier result.
			tela.txtDigVerif.setText("9");
			toca("Calcular");
			assertEquals(caso[3], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals("", resultado());
		}
	}

	@Test
	public void limpar() {
		preenche("123", "1", "9", true);
		tela.txtDigVerif.setText("6");
		// Focus is moved to another field first, so the focus check after Limpar means something.
		tela.txtLimMult.requestFocus();
		toca("Limpar");
		for (TextView campo : new TextView[] {tela.txtNumEntrada, tela.txtQtdDig, tela.txtLimMult, tela.txtDigVerif}) {
			assertEquals("", campo.getText().toString());
		}
		assertFalse(tela.chkSomaX10.isChecked());
		assertTrue(tela.txtNumEntrada.hasFocus());
	}

	@Test
	public void tocarNoNumeroLimpaOResultado() {
		tela.txtDigVerif.setText("6");
		// A click on the number field alone empties the result.
		tela.txtNumEntrada.performClick();
		assertEquals("", resultado());
	}

	@Test
	public void voltarPedeConfirmacaoECancelarFica() {
		tela.onBackPressed();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tela.getString(R.string.confirma_saida), shadowOf(dialogo).getMessage().toString());
		// Cancelling only dismisses the dialog; the activity must not start finishing.
		dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialogo.isShowing());
		assertFalse(tela.isFinishing());
	}

	@Test
	public void compartilhar() {
		assertTrue(shadowOf(tela).clickMenuItem(R.id.menu_compartilhar));
		Intent it = shadowOf(tela).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, it.getAction());
		// The share text is a store link built from the package name.
		assertEquals("text/plain", it.getType());
		assertEquals("https://market.android.com/details?id=br.com.ixvatra.calcdigmod11", it.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sobreMostraAVersao() {
		assertTrue(shadowOf(tela).clickMenuItem(R.id.menu_sobre));
		Intent it = shadowOf(tela).getNextStartedActivity();
		// The menu's intent is passed to a build of SobreActivity, whose version line reads 1.0
		// here.
		SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class, it).setup().get();
		assertEquals("Versão 1.0", ((TextView) sobre.findViewById(R.id.txtVersao)).getText().toString());
	}

	@Test
	public void intersticialFechadoCarregaOProximo() throws Exception {
		AdsMob ads = new AdsMob(tela);
		ads.initIntersticial();
		// Reflection reads AdsMob's private mInterstitialAd so the test can check its state.
		Field f = AdsMob.class.getDeclaredField("mInterstitialAd");
		f.setAccessible(true);
		InterstitialAd ad = (InterstitialAd) f.get(ads);
		assertTrue(ad.isLoaded());
		// InterstitialAd.show clears its loaded flag and calls the listener's onAdClosed, so being
		// loaded again after show means AdsMob's close listener loaded a new ad.
		ads.showIntersticial();
		assertTrue(ad.isLoaded());
	}

	@Test
	public void popUp() {
		PopUp.alert(tela, "msg", "titulo");
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("titulo", shadowOf(dialogo).getTitle().toString());
		// The one-argument alert has an empty title and only an OK button.
		PopUp.alert(tela, "só msg");
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("", shadowOf(dialogo).getTitle().toString());
		assertEquals("OK", dialogo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// tip gives a short toast and tipl gives a long one.
		PopUp.tip(tela, "curta");
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		PopUp.tipl(tela, "longa");
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("longa", ShadowToast.getTextOfLatestToast());
	}
}
