/*
 * JUnit tests that fix UtilsXPath behaviour through example inputs, grouped by area: building,
 * walking, prefixes, array indexes, modules, node replacement and relative paths. A handler on the
 * logger named after ConverterLogger captures records, so tests can assert whether a call logged
 * and at what level.
 */
package it.zallavo.entrate.sogei.xml.iconverter.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UtilsXPathTest {

	/**
	 * java.util.logging hands back the shared logger for a name, so the handler added here sees
	 * what UtilsXPath writes under that name.
	 */
	private final Logger converterLog = Logger.getLogger(ConverterLogger.class.getName());
	/**
	 * JUnit 4 builds a new instance per test method, so each test starts with this list empty.
	 */
	private final List<LogRecord> records = new ArrayList<>();
	/**
	 * Records are only kept in memory, so flush and close have nothing to do.
	 */
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) { records.add(record); }
		public void flush() { }
		public void close() { }
	};

	@Before
	public void catturaLog() {
		// Level.ALL lets FINE records through, and turning off parent handlers keeps captured
		// records off the console.
		converterLog.setLevel(Level.ALL);
		converterLog.setUseParentHandlers(false);
		converterLog.addHandler(handler);
	}

	@After
	public void rilasciaLog() {
		// The logger outlives the test instance, so without removal handlers from earlier tests
		// would keep collecting.
		converterLog.removeHandler(handler);
		converterLog.setUseParentHandlers(true);
	}

	@Test
	public void absolutePaths() {
		assertEquals("/R/X/Y", UtilsXPath.getAbsoluteXPath("/R", "X/Y", "X", null));
		// A leading slash on the relative part is dropped, and the prefix goes only on the first
		// appended node, as the a:X/Y case also shows.
		assertEquals("/R/a:Y", UtilsXPath.getAbsoluteXPath("/R", "/Y", null, "a"));
		assertEquals("/X/AX/X/Y", UtilsXPath.getAbsoluteXPath("/X/AX", "X/Y", null, null));
		assertEquals("/R/a:X/Y", UtilsXPath.getAbsoluteXPath("/R", "X/Y", "X", "a"));
		// An xpath that already starts with the root is returned as is, unless the last flag is
		// false, as the /A/A/B case shows; an existing prefix such as b: is kept.
		assertEquals("/A/B", UtilsXPath.buildXPath("/A", "/A/B", "a"));
		assertEquals("/A/a:B", UtilsXPath.buildXPath("/A", "B", "a"));
		assertEquals("/A/b:B", UtilsXPath.buildXPath("/A", "b:B", "a"));
		assertEquals("/B", UtilsXPath.buildXPath(null, "B", null));
		assertEquals("/A/A/B", UtilsXPath.buildXPath("/A", "/A/B", null, false));
		// With base a:R the prefix goes on C; with base R/ no prefix is added and the slash is not
		// doubled.
		assertEquals("a:R/a:C", UtilsXPath.buildXPathString("a:R", "C", "a"));
		assertEquals("R/C", UtilsXPath.buildXPathString("R/", "C", "a"));
	}

	@Test
	public void walkingAPath() {
		assertEquals("A", UtilsXPath.getFirstNode("A/B"));
		assertEquals("A", UtilsXPath.getFirstNode("A"));
		assertEquals("C", UtilsXPath.getLastNode("A/B/C"));
		// A single node has no last node after a separator, so the result is empty.
		assertEquals("", UtilsXPath.getLastNode("A"));
		// Drops the last node and keeps the parents.
		assertEquals("A/B", UtilsXPath.removeParent("A/B/C"));
		assertArrayEquals(new String[] { "A", "B" }, UtilsXPath.getNodes("/A/B"));
		assertEquals(0, UtilsXPath.getNodes(null).length);
		// Strips both the parent path and the prefix.
		assertEquals("C", UtilsXPath.pulisciNomeNodoDaXpath("/A/b:C"));
		assertEquals("A/", UtilsXPath.addSeparatorAtEnd("A"));
		assertEquals("/A", UtilsXPath.addSeparatorAtStart("A"));
		assertEquals("A", UtilsXPath.removeSeparatorAtStart("/A"));
		assertEquals("A", UtilsXPath.removeSeparatorAtEnd("A/"));
		assertTrue(UtilsXPath.hasNode("/A/B", "B"));
		assertFalse(UtilsXPath.hasNode("/A/B", "C"));
		assertFalse(UtilsXPath.hasNode(null, "C"));
		// Matching ignores the prefix on the given node.
		assertTrue(UtilsXPath.endsWith("/A/B", "a:B"));
	}

	@Test
	public void namespacePrefixes() {
		assertTrue(UtilsXPath.hasPrefix("/A/a:B"));
		assertFalse(UtilsXPath.hasPrefix("/A/B"));
		// Two colons in one node do not count as a prefix.
		assertFalse(UtilsXPath.hasPrefix("a:b:c"));
		assertEquals("a", UtilsXPath.getPrefix("a:B"));
		assertEquals("", UtilsXPath.getPrefix("B"));
		assertEquals("a:B", UtilsXPath.addPrefix("a", "B"));
		assertEquals("B", UtilsXPath.addPrefix(null, "B"));
		assertEquals("b:B", UtilsXPath.swapPrefix("b", "a:B"));
		assertEquals("B", UtilsXPath.removePrefix("a:B"));
		// A multi-node path is left unchanged.
		assertEquals("a:A/a:B", UtilsXPath.removePrefix("a:A/a:B"));
		// Prefixes are distinct and in order of first appearance, so the second a is not repeated.
		assertEquals(Arrays.asList("a", "b"), UtilsXPath.getAllPrefixes("/a:A/B/b:C/a:D"));
		assertTrue(UtilsXPath.equalsIgnorePrefix("/a:B/", "B"));
	}

	@Test
	public void arrayIndexes() {
		Map<String, Integer> counters = new HashMap<>();
		// A missing key reads as 0, and each increment returns the new count.
		assertEquals(0, UtilsXPath.getIndiceArray(counters, "/A/B"));
		assertEquals(1, UtilsXPath.incrementaIndiceArray(counters, "/A/B"));
		assertEquals(2, UtilsXPath.incrementaIndiceArray(counters, "/A/B"));
		assertEquals(2, UtilsXPath.getIndiceArray(counters, "/A/B"));
		counters.put("A/C", 5);
		counters.put("/A/C", 7);
		counters.put("A/D", -1);
		counters.put("A/E[1]", 3);
		// Only /A/B holds a count, yet A/B gets [2]; for A/C, where both keys exist, the key
		// without the slash wins with 5.
		assertEquals("A/B[2]", UtilsXPath.handleIndex("A/B", counters));
		assertEquals("A/C[5]", UtilsXPath.handleIndex("A/C", counters));
		// A count of -1 and a missing key both leave the path unindexed.
		assertEquals("A/D", UtilsXPath.handleIndex("A/D", counters));
		assertEquals("A/F", UtilsXPath.handleIndex("A/F", counters));
		assertTrue(records.isEmpty());
		// A path already indexed is returned unchanged and logs one FINE record.
		assertEquals("A/E[1]", UtilsXPath.handleIndex("A/E[1]", counters));
		assertEquals(1, records.size());
		assertEquals(Level.FINE, records.get(0).getLevel());

		assertTrue(UtilsXPath.isIndexed("B[2]"));
		assertFalse(UtilsXPath.isIndexed("B"));
		assertFalse(UtilsXPath.isIndexed(null));
		Set<Object> xpaths = new HashSet<>(Arrays.asList("A/B[2]/C[1]"));
		List<String> indexed = UtilsXPath.getAllIndexedNodes(xpaths);
		// Node names come without their index, in path order.
		assertEquals(Arrays.asList("B", "C"), indexed);
		assertTrue(UtilsXPath.isOneOfIndexed("C", indexed));
		assertFalse(UtilsXPath.isOneOfIndexed("A", indexed));
		// Only the last node loses its index.
		assertEquals("A[1]/B", UtilsXPath.removeLastIndex("A[1]/B[2]"));
		assertEquals("", UtilsXPath.removeLastIndex(""));
	}

	@Test
	public void modules() {
		assertEquals("a:Modulo[2]", UtilsXPath.getModulo("/R/a:Modulo[2]/C"));
		assertEquals("PrimoModulo", UtilsXPath.getModulo("/R/PrimoModulo/C"));
		// ModuloCassa[1] gives null while PrimoModulo matches.
		assertNull(UtilsXPath.getModulo("/R/ModuloCassa[1]/C"));
		assertEquals("a:Modulo", UtilsXPath.getModulo("/R/a:Modulo/C", "a"));
		// With prefix a, an unprefixed Modulo[2] is not found.
		assertNull(UtilsXPath.getModulo("/R/Modulo[2]/C", "a"));
		// Modulo[1] yields the path with no index.
		assertEquals("/R/Modulo/C", UtilsXPath.getXpathModulo1Fixed("/R", "Modulo/C", "Modulo[1]", null));
	}

	@Test
	public void replacingANode() {
		// Only whole node names match, so AmountTolerance is untouched.
		assertEquals("A/AmountTolerance/X", UtilsXPath.replaceNode("A/AmountTolerance/Amount", "Amount", "X"));
		// The count is zero-based, so 1 replaces the second B.
		assertEquals("B/X/B", UtilsXPath.replaceNode("/B/B/B", "B", "X", 1));
		// With 5, beyond the two B nodes, the first is replaced.
		assertEquals("X/B", UtilsXPath.replaceNode("B/B", "B", "X", 5));
	}

	@Test
	public void relativePaths() {
		assertEquals("ModuloCassa[1]/Campo187", UtilsXPath.toRelativePath(
				"/IVA2016/Quadro/Riquadro2/ModuloCassa[1]/Campo187", "/IVA2016/Quadro/Riquadro2"));
		// The prefix on a:R is ignored, and the shared /R/X is removed even though the root ends
		// in Y.
		assertEquals("B/C", UtilsXPath.toRelativePath("/a:R/X/B/C", "/R/X/Y"));
		assertTrue(records.isEmpty());
		// The input comes back unchanged, and the exception is logged as SEVERE rather than
		// thrown.
		assertEquals("/x:/B", UtilsXPath.toRelativePath("/x:/B", "/R/S"));
		assertEquals(1, records.size());
		assertEquals(Level.SEVERE, records.get(0).getLevel());
		assertTrue(records.get(0).getThrown() instanceof ArrayIndexOutOfBoundsException);
	}

}
