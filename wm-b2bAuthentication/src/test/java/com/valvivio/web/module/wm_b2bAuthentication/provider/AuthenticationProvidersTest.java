/*
 * Tests the sign-on providers by wiring a SecurityDelegate to an AuthenticationUtil and a
 * SecurityRepository that both read security-data.json from the classpath, then passing each
 * provider the tokens a portal sign-on would give. setUp binds a MockHttpServletRequest to the
 * thread and tearDown clears the security context and request attributes, so nothing set by one
 * test is seen by the next. Because signOn builds token details from that same request, the
 * principal's remote address comes out as the mock's default, 127.0.0.1.
 */
package com.valvivio.web.module.wm_b2bAuthentication.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valvivio.core.externalauth.util.AuthenticationUtil;
import com.valvivio.web.module.wm_b2bAuthentication.delegate.SecurityDelegate;
import com.valvivio.web.module.wm_b2bAuthentication.exception.BadIPAddressException;
import com.valvivio.web.module.wm_b2bConfig.PortalAuthenticationDetailsSource;
import com.valvivio.web.security.SVSCredentials;
import com.valvivio.web.security.auth.token.PreAuthenticatedAuthentication;
import com.valvivio.web.security.auth.token.SVSAuthenticationToken;
import com.valvivio.web.security.auth.token.SVSExpiredCredentialsAuthenticationToken;
import com.valvivio.web.security.model.PortalSecurityPrincipal;
import com.valvivio.web.security.repository.SecurityRepository;
import com.valvivio.web.security.util.SVSSecurityUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** The providers through SecurityDelegate and the stand-ins over stubs/security-data.json. */
class AuthenticationProvidersTest {

	/**
	 * Shared by the thread-bound request attributes and by signOn's token details, so both see the
	 * same remote address.
	 */
	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private SecurityDelegate delegate;

	/**
	 * Builds new instances for every test, so no delegate or repository object is shared between
	 * tests.
	 */
	@BeforeEach
	void setUp() throws IOException {
		AuthenticationUtil authUtil = new AuthenticationUtil();
		authUtil.setDataFile(new ClassPathResource("security-data.json"));
		SecurityRepository repository = new SecurityRepository();
		repository.setDataFile(new ClassPathResource("security-data.json"));
		delegate = new SecurityDelegate();
		delegate.setAuthUtil(authUtil);
		delegate.setRepository(repository);
		// Makes the request reachable through RequestContextHolder, for code that looks up the
		// current request instead of reading it from the token.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
	}

	@AfterEach
	void tearDown() {
		// Failed sign-ons leave the stick man in the context, so without this a later test on the
		// same thread could start with an authentication already in place.
		SecurityContextHolder.clearContext();
		RequestContextHolder.resetRequestAttributes();
	}

	/**
	 * Returns the provider's result unchanged; a failed sign-on throws straight out, which is what
	 * the assertThrows calls rely on.
	 */
	private Authentication signOn(AuthenticationProvider provider, String username, String password) {
		UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(username, password);
		token.setDetails(new PortalAuthenticationDetailsSource().buildDetails(request));
		return provider.authenticate(token);
	}

	private UserDetailAuthenticationProvider userProvider() {
		UserDetailAuthenticationProvider provider = new UserDetailAuthenticationProvider();
		provider.setAuthDelegate(delegate);
		return provider;
	}

	/**
	 * Unchecked cast: credentials of any other type fail with ClassCastException rather than an
	 * assertion.
	 */
	private static SVSCredentials credentials(Authentication auth) {
		return (SVSCredentials) auth.getCredentials();
	}

	@Test
	void signsOnUser() {
		Authentication auth = signOn(userProvider(), "ana", "Secret1!");

		assertEquals(SVSAuthenticationToken.class, auth.getClass());
		assertEquals("Ana Diaz", credentials(auth).getUserName());
		PortalSecurityPrincipal psp = (PortalSecurityPrincipal) auth.getPrincipal();
		assertEquals("U1001", psp.getUserId());
		assertEquals("Master", psp.getGroupId());
		assertEquals("127.0.0.1", psp.getRemoteAddr());
	}

	@Test
	void failedSignOnsGiveTheMappedExceptions() {
		UserDetailAuthenticationProvider provider = userProvider();

		assertThrows(BadCredentialsException.class, () -> signOn(provider, "", "x"));
		// An unknown user gives DisabledException, the same as the disabled account carl, not
		// BadCredentialsException.
		assertThrows(DisabledException.class, () -> signOn(provider, "nobody", "x"));
		assertThrows(DisabledException.class, () -> signOn(provider, "carl", "Carl123!"));
		assertThrows(BadIPAddressException.class, () -> signOn(provider, "dora", "Dora123!"));
		// These steps depend on order: ana's first two wrong passwords give
		// BadCredentialsException, the third gives LockedException, and after that even her right
		// password is rejected, with BadIPAddressException.
		assertThrows(BadCredentialsException.class, () -> signOn(provider, "ana", "wrong"));
		assertThrows(BadCredentialsException.class, () -> signOn(provider, "ana", "wrong"));
		assertThrows(LockedException.class, () -> signOn(provider, "ana", "wrong"));
		assertThrows(BadIPAddressException.class, () -> signOn(provider, "ana", "Secret1!"));
		// the stick man put in place for the service calls is no sign-on
		assertFalse(SVSSecurityUtils.isAuthenticated());
	}

	@Test
	void expiredPasswordGivesExpiredCredentialsTokenWithLocationRules() {
		// An expired password does not throw; it yields a distinct token type whose credentials
		// carry the password rules, here a minimum length of 8 and the special characters "!#$%".
		Authentication auth = signOn(userProvider(), "bob", "Expired1!");

		assertEquals(SVSExpiredCredentialsAuthenticationToken.class, auth.getClass());
		assertEquals("Bob Stone", credentials(auth).getUserName());
		assertEquals(8, credentials(auth).getPasswordMinLength());
		assertEquals("!#$%", credentials(auth).getSpecialCharSet());
		assertEquals("BOB@1010", ((PortalSecurityPrincipal) auth.getPrincipal()).getSignonId());
	}

	@Test
	void registrationSignsOnTheConfiguredAccount() {
		RegistrationAuthenticationProvider provider = new RegistrationAuthenticationProvider();
		provider.setAuthDelegate(delegate);
		provider.setRegistrationUser("registration");
		provider.setRegistrationPwd("Register1!");

		// Empty username and password still sign on as the configured registration account, U9000.
		Authentication auth = signOn(provider, "", "");

		assertEquals(SVSAuthenticationToken.class, auth.getClass());
		assertEquals("Self Registration", credentials(auth).getUserName());
		assertEquals("U9000", ((PortalSecurityPrincipal) auth.getPrincipal()).getUserId());
	}

	@Test
	void preAuthenticatedUserIsAuthorizedThroughTheDelegate() {
		delegate.setAuthorityMapper(Map.of("10", "ROLE_ORDERS"));
		PreAuthenticatedAuthenticationProvider provider = new PreAuthenticatedAuthenticationProvider();
		provider.setDelegate(delegate);

		Authentication auth = provider.authenticate(
				new PreAuthenticatedAuthentication(new PortalSecurityPrincipal("U1002", "G100")));

		assertEquals(SVSAuthenticationToken.class, auth.getClass());
		// Code 10 is replaced by its mapped role, while 20, which has no mapping, stays as its raw
		// code.
		assertEquals(Set.of("ROLE_ORDERS", "20"), AuthorityUtils.authorityListToSet(auth.getAuthorities()));
		assertEquals("Bob Stone", credentials(auth).getUserName());
		// bob last used environment 5, which the application does not have
		assertEquals(1, credentials(auth).getLastUserEnviornemnt());

		// A user this delegate does not authorize gives null, not an exception.
		assertNull(provider.authenticate(
				new PreAuthenticatedAuthentication(new PortalSecurityPrincipal("U1003", "G100"))));
	}

	@Test
	void headlessProviderGivesTheHeadlessToken() {
		PreAuthenticatedAuthenticationProvider provider = new PreAuthenticatedAuthenticationProvider();
		provider.setHeadless(true);
		provider.setHeadlessUserId("U1001");
		provider.setHeadlessGroupId("G100");

		// No delegate is set and the token is null, so the expected principal and authorities come
		// only from the headless settings.
		Authentication auth = provider.authenticate(null);

		assertEquals(SVSAuthenticationToken.class, auth.getClass());
		assertEquals("U1001", ((PortalSecurityPrincipal) auth.getPrincipal()).getUserId());
		assertEquals(Set.of("HEADLESS_ONE", "HEADLESS_TWO", "HEADLESS_THREE"),
				AuthorityUtils.authorityListToSet(auth.getAuthorities()));
	}
}
