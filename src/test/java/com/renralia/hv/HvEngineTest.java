package com.renralia.hv;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HvEngineTest {

	@Test
	void base32768RejectsCharactersOutsideItsBlocks() {
		// past the last block, and in the gap after the first one
		assertThrows(HvException.class, () -> Base32768.decode(new char[] { '\ua860', '\u04a0' }));
		assertThrows(HvException.class, () -> Base32768.decode(new char[] { '\u04c0', '\u04a0' }));
	}
}
