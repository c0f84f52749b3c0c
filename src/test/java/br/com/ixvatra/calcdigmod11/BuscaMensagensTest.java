/*
 * Tests the message fetch that MainActivity starts when it opens. The fetch runs against a local
 * HTTP server that replies with whatever the test put in resposta and logs each request path in
 * pedidos. Each test starts the server on a free port and points url.mensagens at it before any
 * activity is built. abre runs the activity's setup and then waits for the fetch task, so its
 * dialogs and notifications exist by the time the assertions run. The last two tests call AuxXml's
 * tag walking, CDATA trimming and URL reading directly.
 */
package br.com.ixvatra.calcdigmod11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuscaMensagensTest {
	HttpServer servidor;
	String resposta;
	/**
	 * The server's handler thread writes to this list and the test reads it; JUnit makes a new
	 * instance per test, so it starts empty each time.
	 */
	List<String> pedidos = new ArrayList<String>();

	@Before
	public void inicia() throws Exception {
		// Port 0 makes the system choose a free port, which is read back from getAddress when the
		// property is set.
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/", troca -> {
			pedidos.add(troca.getRequestURI().toString());
			byte[] corpo = resposta.getBytes("UTF-8");
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		servidor.start();
		// The first test shows the app appending calcdigmod11 and a ver and lang query to this
		// /xml- prefix.
		System.setProperty("url.mensagens", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/xml-");
	}

	@After
	public void para() {
		servidor.stop(0);
	}

	private ActivityController<MainActivity> abre() throws Exception {
		ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
		// Up to 300 rounds of 20 ms, about 6 seconds. Idling the main looper each round lets the
		// task's main-thread steps run, and the loop ends after the last round even if the task
		// has not finished.
		for (int i = 0; i < 300 && controle.get().buscaMens.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controle;
	}

	private String mensagem(String tag, String link) {
		// mensagem("alerta", "") gives an alerta element whose titulo is "T alerta", mensagem is
		// "M alerta", comando is Abrir and link is empty, so title and text are checked as T or M
		// plus the tag.
		return "<" + tag + "><titulo>T " + tag + "</titulo><mensagem>M " + tag + "</mensagem><comando>Abrir</comando><link>" + link + "</link></" + tag + ">";
	}

	@Test
	public void alertaComLinkENotificacao() throws Exception {
		resposta = "<mensagens>" + mensagem("alerta", "http://a.example/") + mensagem("notificacao", "http://n.example/") + "</mensagens>";
		MainActivity tela = abre().get();
		assertEquals("/xml-calcdigmod11?ver=1.0&lang=EN", pedidos.get(0));

		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T alerta", shadowOf(dialogo).getTitle().toString());
		assertEquals("M alerta", shadowOf(dialogo).getMessage().toString());
		assertEquals("Cancelar", dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Idling after the click lets its handling run before the started ACTION_VIEW intent
		// carrying the alert's link is read.
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = shadowOf(tela).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://a.example/", it.getDataString());

		// The notificacao entry is posted with id 0 on channel geral, with its comando text as the
		// first action and its link in the content intent.
		Notification n = shadowOf(tela.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("geral", n.getChannelId());
		assertEquals("T notificacao", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("M notificacao", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Abrir", n.actions[0].title.toString());
		assertEquals("http://n.example/", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void alertaSemLinkSoOKEUmaBuscaPorProcesso() throws Exception {
		resposta = "<mensagens>" + mensagem("alerta", "") + "</mensagens>";
		MainActivity tela = abre().get();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", dialogo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertTrue(shadowOf(tela.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

		// A new task stays PENDING and the server logged only one request, so building the task
		// does not fetch again.
		assertEquals(AsyncTask.Status.PENDING, new BuscaMensagens(tela).getStatus());
		assertEquals(1, pedidos.size());
	}

	@Test
	public void servidorForaDoArNaoMostraNadaEFecharCancela() throws Exception {
		// With the server stopped the fetch gets no reply, so nothing is shown, and destroying the
		// activity must cancel the task.
		servidor.stop(0);
		ActivityController<MainActivity> controle = abre();
		MainActivity tela = controle.get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(tela.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		controle.destroy();
		assertTrue(tela.buscaMens.isCancelled());
	}

	@Test
	public void auxXmlPercorreTags() {
		AuxXml aux = new AuxXml();
		assertEquals("1", aux.getFirstTag("a", "<a>1</a><b>x</b><a>2</a>"));
		assertEquals("2", aux.getNextTag("a"));
		assertEquals("", aux.getNextTag("a"));
		String xml = "<c>n</c><c id=\"7\">p</c><c k=\"8\">q</c>";
		// The Parcial calls return p and then q, passing over the bare c tag, and the attribute
		// call reads 7 from the first such tag.
		assertEquals("p", aux.getFirstTagParcial("c", xml));
		assertEquals("q", aux.getNextTagParcial("c"));
		assertEquals("7", aux.getParamFirstTagParcial("c", "id", xml));
		assertEquals("9", aux.getParamFirstTagParcial("d", "id", "<d id=\"9\">r</d>"));
		// filtraCData strips the CDATA wrapper and trims the spaces, and it also trims text that
		// has no wrapper.
		assertEquals("x", AuxXml.filtraCData("<![CDATA[ x ]]>"));
		assertEquals("y", AuxXml.filtraCData(" y "));
	}

	@Test
	public void auxXmlLeUrl() {
		resposta = "linha1\nlinha2";
		String url = System.getProperty("url.mensagens");
		// Each line read ends with a newline, even the last one; with the server stopped the call
		// returns an empty string.
		assertEquals("linha1\nlinha2\n", AuxXml.getUrlContent(url, 0));
		servidor.stop(0);
		assertEquals("", AuxXml.getUrlContent(url, 1000));
	}
}
