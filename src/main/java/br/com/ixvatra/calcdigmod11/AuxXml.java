/*
 * Extracts text between XML-like tags by plain string search. getFirst* methods store the text and
 * reset the search position; getNext* continue from where the last match ended, so successive
 * calls walk through repeated or ordered tags. Static helpers strip a CDATA wrapper and download a
 * URL's text.
 */
package br.com.ixvatra.calcdigmod11;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AuxXml {
	private String sXML;		// Texto XML
	private int posXML;			// Posição para busca do próximo registro

	//
	//-- Processa XML --
	//
	public String getFirstTag(String nomeTag, String xml) {
		// Inicializa variáveis
		sXML = xml;
		posXML = 0;
		// Lê próximo registro
		return(getNextTag(nomeTag));
	}

	/**
	 * Returns the text between the first <name> at or after posXML and the next </name>, then
	 * moves posXML to that closing tag. For "<a>1</a><a>2</a>", getFirstTag gives "1" with posXML
	 * 4, then getNextTag gives "2". With no match it returns an empty string and leaves posXML
	 * unchanged.
	 */
	public String getNextTag(String nomeTag) {
		int i;
		String tag = "<" + nomeTag + ">";
		String ftag = "</" + nomeTag + ">";
		String saida = "";
		i = sXML.indexOf(tag, posXML);
		if(i >= 0) {
			i += tag.length();
			if(i < sXML.length()) {
				int fi = sXML.indexOf(ftag, i);
				if(fi >= 0) {
					saida = sXML.substring(i, fi);
					posXML = fi;
				}
			}
		}
		return(saida);
	}

	public String getFirstTagParcial(String nomeTag, String xml) {
		// Inicializa variáveis
		sXML = xml;
		posXML = 0;
		// Lê próximo registro
		return(getNextTagParcial(nomeTag));
	}

	/**
	 * Like getNextTag but for tags with attributes: it matches "<name " and skips to the next ">",
	 * ending the content at the next "</name".
	 */
	public String getNextTagParcial(String nomeTag) {
		int i, f;
		String tag = "<" + nomeTag + " ";
		String ftag = "</" + nomeTag;
		String saida = "";
		i = sXML.indexOf(tag, posXML);
		if(i >= 0) {
			i += tag.length();
			f = sXML.indexOf(">", i);
			if(f >= 0) {
				i = f + 1;
				if(i < sXML.length()) {
					int fi = sXML.indexOf(ftag, i);
					if(fi >= 0) {
						saida = sXML.substring(i, fi);
						posXML = fi;
					}
				}
			}
		}
		return(saida);
	}

	public String getParamFirstTagParcial(String nomeTag, String nomeParam, String xml) {
		int i, f;
		String tag = "<" + nomeTag + " ";
		String param = nomeParam + "=\"";
		String saida = "";
		// Searches the given xml from its beginning; sXML and posXML stay as they were. The value
		// ends at the next double quote.
		i = xml.indexOf(tag);
		if(i >= 0) {
			i += tag.length();
			f = xml.indexOf(param, i);
			if(f >= 0) {
				i = f + param.length();
				if(i < xml.length()) {
					int fi = xml.indexOf("\"", i);
					if(fi >= 0) {
						saida = xml.substring(i, fi);
					}
				}
			}
		}
		return(saida);
	}

	/**
	 * Returns the trimmed text between "![CDATA[" and the next "]]"; without the marker the whole
	 * string is only trimmed.
	 */
	public static String filtraCData(String s) {
		int i, f;
		String saida = s;
		String tag = "![CDATA[";
		i = saida.indexOf(tag);
		if(i >= 0) {
			i += tag.length();
			tag = "]]";
			f = saida.indexOf(tag, i);
			if(f >= 0) {
				saida = saida.substring(i, f);
			}
		}
		return(saida.trim());
	}

	/**
	 * A timeout of 0 keeps the connection's defaults. Each line gets a trailing newline; on any
	 * failure the error is printed and an empty string is returned, never partial text.
	 */
	public static String getUrlContent(String url, int timeout) {

		String saida = "";
		try {
			URL servidor = new URL( url );
			URLConnection con = servidor.openConnection();

			if(timeout != 0) {
				con.setConnectTimeout(timeout);
				con.setReadTimeout(timeout);
			}

			BufferedReader in = new BufferedReader( new InputStreamReader(con.getInputStream()));
			StringBuffer sb = new StringBuffer("");
			String linha = "";
			try {
				while( (linha = in.readLine()) != null ) {
					sb.append( linha + "\n");
				}
			} finally {
				in.close();
			}

			saida = sb.toString();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return (saida);
	}
}
