/*
 * Fetches a message document in the background and, back on the UI thread, shows an alert dialog
 * and/or posts a notification built from it. The constructor starts the task only the first time
 * in the process, using a flag in Apl's global map, so recreated activities do not fetch again.
 * doInBackground stores the downloaded text in xml and the activity in contexto, and onPostExecute
 * reads both through AuxXml. finaliza cancels the task, which stops the read loop.
 */
package br.com.ixvatra.calcdigmod11;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Busca mensagens do servidor e exibe alerta e/ou notificação.
 */
public class BuscaMensagens extends AsyncTask<Activity, Void, Boolean> {
	private String xml;
	private Activity contexto;
	/**
	 * A url.mensagens system property replaces this base; the app id is appended to whichever is
	 * used.
	 */
	private static String sUrlBase = "https://www.msg-server.example/xml-msg-apl-android-";

	/**
	 * Instances created after the flag is set are not started here, so their finaliza only cancels
	 * an idle task.
	 */
	public BuscaMensagens(Activity contexto) {
		Apl appState = ((Apl) contexto.getApplicationContext());
		if(appState.getGlobal("BuscaMensagens") == null) {
			appState.setGlobal("BuscaMensagens", "Ok");
			execute(contexto);
		}
	}

	public void finaliza(){
		cancel(true);
	}

	@Override
	protected Boolean doInBackground(Activity... params) {
		// Exactly one activity is expected; it supplies the resources and services used here and
		// later in onPostExecute.
		if(params.length != 1) {
			return(false);
		}
		contexto = params[0];
		String app_id = contexto.getString(R.string.app_id);

		// Verifica se está conectado a Internet
		ConnectivityManager connec = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infoRede = connec.getActiveNetworkInfo();
		// Without an active connection nothing is requested and the result is false, so
		// onPostExecute shows nothing.
		if (infoRede != null && infoRede.isConnected()) {
			try {
				// The query carries the version name and the first two letters of the default
				// language in upper case, e.g. "PT" for Portuguese.
				URL url = new URL(System.getProperty("url.mensagens", sUrlBase) + app_id + "?" +
						"ver=" + Apl.getVersionName(contexto) +
						"&lang=" + Locale.getDefault().getLanguage().substring(0,2).toUpperCase());	// pt, en, es, fr, ...
				URLConnection con = url.openConnection();

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String linha = "";
				try {
					while ((linha = in.readLine()) != null) {
						// Encerra Thread se pedir para cancelar
						if (isCancelled()) {
							break;
						}
						sb.append(linha + "\n");
					}
				} finally {
					in.close();
				}

				xml = sb.toString();

				return(true);
			} catch (Exception e) {
				System.err.println(e.toString());
			}
		}
		return(false);
	}

	@Override
	protected void onPostExecute(Boolean sucesso) {
		if(sucesso) {
			AuxXml auxXml = new AuxXml();

			String mensagens = auxXml.getFirstTag("mensagens", xml);

			// Verifica se deve exibir alerta
			final String alerta = auxXml.getFirstTag("alerta", mensagens);
			if (!alerta.equals("")) {
				// getFirstTag restarts the parser on the alert text and each getNextTag searches
				// after the previous match, so titulo, mensagem, comando and link must appear in
				// that order; a missing tag yields an empty string without moving the position.
				String titulo = auxXml.getFirstTag("titulo", alerta);
				String msg = auxXml.getNextTag("mensagem");
				final String cmd = auxXml.getNextTag("comando");
				final String link = auxXml.getNextTag("link");
				if (!msg.equals("")) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(contexto);
					dialog.setInverseBackgroundForced(true);
					dialog.setMessage(msg);
					if (!titulo.equals("")) {
						dialog.setTitle(titulo);
					}
					// With a link, a button labelled with comando opens it in a browser, beside a
					// cancel button; without one, a single OK button closes the dialog.
					if (!link.equals("")) {
						dialog.setPositiveButton(cmd, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent browser = new Intent(Intent.ACTION_VIEW);
								browser.setData(Uri.parse(link));
								contexto.startActivity(browser);
							}
						});
						dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					} else {
						dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					}
					AlertDialog alert = dialog.create();
					alert.show();
				}
			}

			// Verifica se deve exibir notificação
			final String notificacao = auxXml.getFirstTag("notificacao", mensagens);
			if (!notificacao.equals("")) {
				try {
					String titulo = auxXml.getFirstTag("titulo", notificacao);
					String msg = auxXml.getNextTag("mensagem");
					String cmd = auxXml.getNextTag("comando");
					String link = auxXml.getNextTag("link");
					if (!msg.equals("")) {
						// Android 8.0 and later need a channel; creating "geral" again on later
						// runs leaves the existing channel as it is.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							NotificationChannel canal = new NotificationChannel("geral", contexto.getString(R.string.canal_notificacao), NotificationManager.IMPORTANCE_LOW);
							NotificationManager nm = contexto.getSystemService(NotificationManager.class);
							nm.createNotificationChannel(canal);
						}

						NotificationCompat.Builder builder =
								new NotificationCompat.Builder(contexto, "geral")
										.setContentText(msg)
										.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
										.setSmallIcon(R.drawable.ic_notificacao);

						if (!titulo.equals("")) {
							builder.setContentTitle(titulo);
						}
						PendingIntent pi;
						// Tapping the notification or its comando action opens the link; without a
						// link both use an empty intent.
						if (!link.equals("")) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setData(Uri.parse(link));
							pi = PendingIntent.getActivity(contexto, 0, it, 0);
						} else {
							pi = PendingIntent.getActivity(contexto, 0,
									new Intent(), 0);
						}
						builder.setContentIntent(pi);
						builder.addAction(0, cmd, pi);
						builder.setAutoCancel(true);
						Notification notification = builder.build();

						NotificationManager n = (NotificationManager) contexto.getSystemService(
								Context.NOTIFICATION_SERVICE);
						// The fixed id 0 makes each new notification replace the previous one.
						n.notify(0, notification);
					}
				} catch (Exception e) {
					System.err.println(e.toString());
				}
			}
		}
	}
}
