/*
 * Runs the XML-RPC server on the configured port and tracks client limits for each firma. start
 * builds an SBXmlRpcServlet, which gives each request an SBConfig holding the caller's IP and a
 * fresh handler initialized with that config. It also installs SBTypeFactory. The static databases
 * map holds one DB per firma, and each DB counts the distinct client IPs seen within one day.
 * releaseDatabase drops a map entry, or forwards the call to the server when running as a client.
 */
package brivomex.xmlrpc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.ws.commons.util.NamespaceContextImpl;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.util.ClientFactory;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.parser.ByteArrayParser;
import org.apache.xmlrpc.parser.TypeParser;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.XmlRpcWriter;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.ServletWebServer;
import org.apache.xmlrpc.webserver.XmlRpcServlet;
import org.apache.xmlrpc.webserver.XmlRpcServletServer;

import brivomex.Common;
import brivomex.Config;

public class Server {

	private static ServletWebServer webServer;

	static public interface RequestInitializableRequestProcessor {
		/**
		 * Called with the request's config before the handler method runs.
		 */
		void init(SBConfig pConfig);
	}

	/**
	 * A request config that also carries the remote address, which newConfig below fills in.
	 */
	public static class SBConfig extends XmlRpcHttpRequestConfigImpl {
		private String clientIpAddress;
		public String getClientIpAddress() {
			return clientIpAddress;
		}
		public void setClientIpAddress(String pClientIpAddress) {
			clientIpAddress = pClientIpAddress;
		}
	}

	/** reads the serialized objects of a request as the library does, but only java.io.File (the readFile argument) */
	public static class SBTypeFactory extends TypeFactoryImpl {
		public SBTypeFactory(XmlRpcController pController) {
			super(pController);
		}

		public TypeParser getParser(XmlRpcStreamConfig pConfig, NamespaceContextImpl pContext, String pURI, String pLocalName) {
			// Only the serializable tag of the extensions namespace gets the filtered parser, and
			// only when extensions are enabled; all other types keep the library's parsers.
			if (pConfig.isEnabledForExtensions() && XmlRpcWriter.EXTENSIONS_URI.equals(pURI) && SerializableSerializer.SERIALIZABLE_TAG.equals(pLocalName)) {
				return new ByteArrayParser() {
					public Object getResult() throws XmlRpcException {
						try {
							ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream((byte[]) super.getResult()));
							// The filter pattern accepts java.io.File and rejects every other
							// class, so readObject throws and the request fails with an
							// XmlRpcException.
							ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.io.File;!*"));
							return ois.readObject();
						} catch (Exception e) {
							throw new XmlRpcException("Failed to read result object: " + e.getMessage(), e);
						}
					}
				};
			}
			return super.getParser(pConfig, pContext, pURI, pLocalName);
		}
	}

	public static class SBXmlRpcServlet extends XmlRpcServlet {
		public SBXmlRpcServlet() {
			RequestProcessorFactoryFactory factory =
					new RequestProcessorFactoryFactory.RequestSpecificProcessorFactoryFactory() {
						protected Object getRequestProcessor(Class pClass, XmlRpcRequest pRequest) throws XmlRpcException {
							RequestInitializableRequestProcessor proc =
									(RequestInitializableRequestProcessor) super.getRequestProcessor(pClass, pRequest);
							// The cast holds because newConfig below always returns an SBConfig.
							proc.init((SBConfig) pRequest.getConfig());
							return proc;
						}
					};
			setRequestProcessorFactoryFactory(factory);
		}

		protected XmlRpcServletServer newXmlRpcServer(ServletConfig pConfig)
				throws XmlRpcException {
			return new XmlRpcServletServer() {
				protected XmlRpcHttpRequestConfigImpl newConfig(HttpServletRequest pRequest) {
					SBConfig config = new SBConfig();
					config.setClientIpAddress(pRequest.getRemoteAddr());
					return config;
				};
			};
		}

		@Override
		protected PropertyHandlerMapping newPropertyHandlerMapping(URL url)
				throws IOException, XmlRpcException {
			return super.newPropertyHandlerMapping(url);
		}
	}

	public static void start() throws Exception {
		Config config = new Config();
		final int port = Integer.parseInt(config.getValue("port"));
		SBXmlRpcServlet servlet = new SBXmlRpcServlet();
		webServer = new ServletWebServer(servlet, port);
		// In paranoid mode, the web server accepts connections only from the accept_ip address.
		if ("true".equals(config.getValue("paranoid"))) {
			webServer.setParanoid(true);
			webServer.acceptClient(config.getValue("accept_ip"));
		}
		XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) servlet.getXmlRpcServletServer().getConfig();
		// The type factory and the config flags are set before webServer.start, so the first
		// request already uses them.
		servlet.getXmlRpcServletServer().setTypeFactory(new SBTypeFactory(servlet.getXmlRpcServletServer()));
		// Extensions let a serialized File arrive and a null byte array go back; the client
		// enables them too.
		serverConfig.setEnabledForExtensions(true);
		serverConfig.setEnabledForExceptions(true);
		serverConfig.setContentLengthOptional(false);

		webServer.start();
	}
	public static void stop() throws Exception {
		if (webServer != null) webServer.shutdown();
		// Clearing the field makes isRunning report false and allows a later start.
		webServer = null;
	}
	public static boolean isRunning() {
		try {
			// A port above zero counts as running. Any exception from getPort is printed and
			// reported as not running.
			if ((webServer != null) && (webServer.getPort() > 0)) return true;
		} catch  (Exception e) {
			System.err.println("server error:"+ e.getMessage());
		}
		return false;
	}

	private static HashMap<String,DB> databases = new HashMap<String,DB>();

	public static class DB {
		private int maxClients = 0;
		private HashMap<String,Date> ipDates = new HashMap<String, Date>();
		/**
		 * An IP counts toward the limit for one day after its last registration.
		 */
		private int windowMillis = 1000 * 60 * 60 * 24; // 1 day

		public DB(int maxClients) {
			this.maxClients = maxClients;
		}
		public DB(String maxClients) {
			try {
				this.maxClients = Integer.valueOf(maxClients);
			} catch (NumberFormatException e) {
				// A non-numeric limit becomes 0, which refuses every new IP.
				this.maxClients = 0;
			}
		}

		public int getMaxClients() {
			return maxClients;
		}

		public void setMaxClients(int maxClients) {
			this.maxClients = maxClients;
		}

		public boolean registerClient(String ip) {
			// A known IP only gets its date refreshed and is accepted without checking the limit.
			if (!ipDates.containsKey(ip)) {
				// clean expired ips
				HashMap<String, Date> newIpList = new LinkedHashMap<String, Date>();
				Set<String> set = ipDates.keySet();
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					String ip1 = iterator.next();
					Date d = ipDates.get(ip1);
					if ((System.currentTimeMillis() - d.getTime()) < windowMillis)
						newIpList.put(ip1, d);
				}
				ipDates = newIpList;
				// For example, with maxClients 2 and two IPs seen within the day, a third new IP
				// returns false and is not stored. If one of the two is more than a day old, it is
				// dropped and the new IP is admitted.
				if (ipDates.size() >= maxClients) return false;
			}
			ipDates.put(ip, new Date());
			return true;
		}
	}

	public static boolean releaseDatabase(String firma) {
		// A client forwards the call through a Handlers proxy, whose server-side handler calls
		// this method again. The remote result is ignored, and true is returned.
		if (brivomex.Common.isClient()) {
			ClientFactory factory = Client.getFactory();
			Handlers hs = (Handlers) factory.newInstance(Handlers.class);
			hs.releaseDatabase(firma);
			return  true;
		}
		// Removing an unknown firma does nothing, and true is returned either way.
		if (databases.containsKey(firma)) databases.remove(firma);
		return true;
	}
	public static boolean isIpAllowed(String firma, String ip) {
		// Every firma, including __default__, is allowed for every IP.
		if (firma.equals("__default__")) return true;
		return true;
	}

	public static int getMaxClients(String firma) {
		DB db = databases.get(firma);
		return db == null? 0 : db.getMaxClients();
	}
}
