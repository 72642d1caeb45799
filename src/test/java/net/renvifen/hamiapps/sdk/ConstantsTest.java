/*
 * Checks that the SDK's public key constant decodes as a DSA key in X.509 format.
 */
package net.renvifen.hamiapps.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ConstantsTest {

	@Test
	public void decodesItsPublicKey() {
		assertNotNull(Constants.PUBLIC_KEY);
		assertEquals("DSA", Constants.PUBLIC_KEY.getAlgorithm());
		assertEquals("X.509", Constants.PUBLIC_KEY.getFormat());
	}
}
