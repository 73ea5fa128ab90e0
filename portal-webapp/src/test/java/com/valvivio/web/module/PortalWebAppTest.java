/*
 * Loads the portal's Spring configuration into a test web context and sends requests through
 * MockMvc with the Spring Security filter chain applied. It checks sign-on, failed sign-on, the
 * saved-request redirect, self-registration, the request guard, headless pre-authentication and
 * image loading. Sign-on is a POST of username and password to /login, and later requests reuse
 * the session of that POST so the stored security context comes along. The image store URLs come
 * from a JUnit temporary directory through dynamic properties, so they are set before the context
 * is built. One test switches two shared beans to headless mode and must switch them back, because
 * every test in the class gets the same cached context.
 */
package com.valvivio.web.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.valvivio.core.restsec.util.EncryptionUtil;
import com.valvivio.web.module.wm_b2bAuthentication.exception.BadIPAddressException;
import com.valvivio.web.module.wm_b2bAuthentication.filter.PreAuthenticationFilter;
import com.valvivio.web.module.wm_b2bAuthentication.provider.PreAuthenticatedAuthenticationProvider;
import com.valvivio.web.security.SVSCredentials;
import com.valvivio.web.security.auth.token.SVSAuthenticationToken;
import com.valvivio.web.security.model.PortalSecurityPrincipal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/** The jobs of the web app through the configuration it loads, portal-context.xml. */
@SpringJUnitWebConfig(locations = "classpath:portal-context.xml")
class PortalWebAppTest {

	@TempDir
	static Path store;

	@DynamicPropertySource
	static void imageStore(DynamicPropertyRegistry registry) {
		// The lambdas read the store only when Spring resolves the property, and by then JUnit has
		// filled the static field. The primary URL points at the "down" subdirectory, which no
		// test creates, so the image test can pass only if the file is read through the failover
		// URL.
		registry.add("b2b.image.url", () -> "file:" + store.resolve("down"));
		registry.add("b2b.image.url.failover", () -> "file:" + store);
	}

	@Autowired
	private WebApplicationContext context;

	private MockMvc mvc;

	@BeforeEach
	void setUp() {
		// A fresh MockMvc is built for each test over the shared context. springSecurity() adds
		// the security filter chain, and without it no request would be authenticated or refused.
		mvc = MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build();
	}

	/**
	 * Asserts nothing, so each caller checks the outcome itself. The session read back from the
	 * request after the POST is the one that holds the security context when sign-on succeeds.
	 */
	private MockHttpSession signOn(MockHttpSession session, String username, String password) throws Exception {
		return (MockHttpSession) mvc.perform(post("/login").session(session).param("username", username)
				.param("password", password)).andReturn().getRequest().getSession();
	}

	@Test
	void signOnRoundTripToHome() throws Exception {
		MockHttpSession session = signOn(new MockHttpSession(), "ana", "Secret1!");

		// MockMvc does not render JSPs, so the view shows up only as the forwarded URL.
		mvc.perform(get("/").session(session)).andExpect(forwardedUrl("/WEB-INF/jsp/home.jsp"))
				.andExpect(authenticated().withAuthentication(auth -> {
					// Compares exact classes, so a subclass such as the expired-credentials or
					// migrating token would fail here.
					assertEquals(SVSAuthenticationToken.class, auth.getClass());
					assertEquals("Ana Diaz", ((SVSCredentials) auth.getCredentials()).getUserName());
					assertEquals("127.0.0.1", ((PortalSecurityPrincipal) auth.getPrincipal()).getRemoteAddr());
				}));
	}

	@Test
	void failedSignOnForwardsToErrorPage() throws Exception {
		// This request has no session. A refused sign-on must forward to an error path ending in
		// the exception's simple class name, with the exception itself left in the "exception"
		// request attribute.
		mvc.perform(post("/login").param("username", "dora").param("password", "Dora123!"))
				.andExpect(forwardedUrl("/signonError/BadIPAddressException"))
				.andExpect(result -> assertEquals(BadIPAddressException.class,
						result.getRequest().getAttribute("exception").getClass()));
	}

	@Test
	void savedRequestOnNoRedirectListIsDropped() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// An unauthenticated /loadimage request is sent to the login page, and the sign-on after
		// it goes to "/" instead of back to /loadimage.
		mvc.perform(get("/loadimage").param("path", "x").session(session)).andExpect(redirectedUrl("http://localhost/login"));
		mvc.perform(post("/login").session(session).param("username", "ana").param("password", "Secret1!"))
				.andExpect(redirectedUrl("/"));

		session = new MockHttpSession();
		// The result is not checked; this request is made only so the page it asked for is saved
		// in the session, and the sign-on below must then return to that full URL with its query
		// string.
		mvc.perform(get("/?page=2").session(session));
		mvc.perform(post("/login").session(session).param("username", "ana").param("password", "Secret1!"))
				.andExpect(redirectedUrl("http://localhost/?page=2"));
	}

	@Test
	void registrationSignsOnTheRegistrationAccount() throws Exception {
		// Posts no credentials at all and still expects a signed-on session for the registration
		// account.
		mvc.perform(post("/registration")).andExpect(redirectedUrl("/")).andExpect(authenticated()
				.withAuthentication(auth -> assertEquals("Self Registration",
						((SVSCredentials) auth.getCredentials()).getUserName())));
	}

	@Test
	void guardRefusesScriptAndForeignReferrer() throws Exception {
		// Each request carries a script tag in a different form: as the whole value, after a line
		// break, and as the second value of the same parameter. The guard must therefore look past
		// a newline and check every value, not just the first.
		mvc.perform(get("/login").param("q", "<script>alert(1)</script>")).andExpect(status().isForbidden());
		mvc.perform(get("/login").param("q", "Hello\n<script>alert(1)</script>")).andExpect(status().isForbidden());
		mvc.perform(get("/login").param("q", "Hello", "<script>alert(1)</script>")).andExpect(status().isForbidden());

		MockHttpSession session = signOn(new MockHttpSession(), "ana", "Secret1!");
		// MockMvc does not follow the redirect, so the session is still signed on for the request
		// after this one.
		mvc.perform(get("/").session(session).header("Referer", "http://evil.example.com/"))
				.andExpect(redirectedUrl("/logout"));
		// A localhost referrer is accepted even with port 8080, while the mock request itself has
		// no explicit port.
		mvc.perform(get("/").session(session).header("Referer", "http://localhost:8080/"))
				.andExpect(status().isOk());
	}

	@Test
	void headlessRequestGetsTheHeadlessToken() throws Exception {
		PreAuthenticationFilter filter = context.getBean(PreAuthenticationFilter.class);
		PreAuthenticatedAuthenticationProvider provider = context.getBean(PreAuthenticatedAuthenticationProvider.class);
		// The filter and the provider are singletons in the shared context, and both are switched
		// together.
		filter.setHeadless(true);
		provider.setHeadless(true);
		try {
			// No session and no credentials are sent, so the authentication comes only from the
			// headless path.
			mvc.perform(get("/")).andExpect(status().isOk()).andExpect(authenticated().withAuthentication(
					auth -> assertEquals("U1001", ((PortalSecurityPrincipal) auth.getPrincipal()).getUserId())));
		} finally {
			// Reset in finally so a failed assertion cannot leave the cached context headless for
			// later tests.
			filter.setHeadless(false);
			provider.setHeadless(false);
		}
	}

	@Test
	void loadImageComesFromFailoverStore() throws Exception {
		Files.createDirectories(store.resolve("webdav"));
		// The file sits under "webdav" below the failover root, so the loadimage servlet must add
		// that folder to the path it decrypts.
		Files.write(store.resolve("webdav/logo.png"), new byte[] { 1, 2, 3 });
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Builds the path parameter the way the servlet is expected to read it: AES in ECB mode
		// with PKCS5 padding, using the key EncryptionUtil derives, then URL-safe Base64.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EncryptionUtil.getEncryptionKey("1010"), "AES"));
		String path = Base64.getUrlEncoder().encodeToString(cipher.doFinal("logo.png".getBytes(StandardCharsets.UTF_8)));

		MockHttpSession session = signOn(new MockHttpSession(), "ana", "Secret1!");
		mvc.perform(get("/loadimage").param("path", path).session(session))
				.andExpect(content().bytes(new byte[] { 1, 2, 3 }));
		// The same name sent without encryption is answered 404, not served.
		mvc.perform(get("/loadimage").param("path", "logo.png").session(session)).andExpect(status().isNotFound());
	}
}
