/*
 * Launches the app's entry activity as a launcher would and records what it showed after its
 * message fetch. The entry class comes from the launch intent the package manager gives, but it is
 * cast to MainActivity because the wait reads its buscaMens task. Drawing comes after the wait, so
 * a dialog from the fetch is painted over the screen and any notifications are printed.
 */
package br.com.ixvatra.calcdigmod11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Início do aplicativo (não é um teste): abre a atividade de entrada como o sistema faz, espera a
 * busca de mensagens e salva a tela em target/tela.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicia {

	@Test
	public void inicia() throws Exception {
		Context contexto = RuntimeEnvironment.getApplication();
		Intent it = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
		// asSubclass throws ClassCastException at once if the launcher component is not an
		// Activity.
		Class<? extends Activity> classe = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity tela = (MainActivity) Robolectric.buildActivity(classe, it).setup().get();
		// Up to 300 rounds of 100 ms, about 30 seconds, idling the main looper each round.
		for (int i = 0; i < 300 && tela.buscaMens.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View decor = tela.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		if (dialogo != null && dialogo.isShowing()) {
			View d = dialogo.getWindow().getDecorView();
			// A dialog has its own window, so it is drawn on the same canvas and centered: a
			// 1080x1920 screen and an 800x400 dialog give an offset of 140, 760.
			canvas.translate((bmp.getWidth() - d.getWidth()) / 2, (bmp.getHeight() - d.getHeight()) / 2);
			d.draw(canvas);
		}
		// The path is resolved against the working directory, and FileOutputStream throws
		// FileNotFoundException if the target directory is not there.
		File arquivo = new File("target/tela.png");
		try (FileOutputStream out = new FileOutputStream(arquivo)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Tela: " + arquivo.getAbsolutePath());

		NotificationManager nm = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("Notificação: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
