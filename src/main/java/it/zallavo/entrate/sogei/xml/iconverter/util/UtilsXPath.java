package it.zallavo.entrate.sogei.xml.iconverter.util;

import it.zallavo.entrate.sogei.util.logging.ILogger;
import it.zallavo.entrate.sogei.util.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UtilsXPath {

	private static ILogger logger = Logger.getInstance(ConverterLogger.class);

	public static final String SEPARATOR = "/";
	
	public static String getAbsoluteXPath(String xPathRoot, String xPath, String nodoModulo, String nameSpacePrefix) {
		String basePath = xPathRoot;
		if(nodoModulo != null) {
			basePath = UtilsXPath.buildXPath(basePath, nodoModulo, nameSpacePrefix);
		}

		// ottengo il nome del primo nodo effettivo dell'xPath
		String primoNodoXpath = null;
		// A string made only of separators, such as "/", splits into an empty array, so no first
		// node is found.
		if(xPath.split(SEPARATOR).length > 0) {
			String [] temp = xPath.split(SEPARATOR);
			// bisogna usare un for perché l'output dello split del path è variabile (cioè dipende 
			// da dove inizia con il '/')
			for (int i = 0; i < temp.length; i++) {
				String n = temp[i];
				if(!n.equals("")) {
					primoNodoXpath = n;
					break;
				}
			}
		}
		// Drops the node that the base path and xPath share so it appears once, e.g. base "/R/X"
		// with xPath "X/Y" gives "/R/X/Y". Only a whole last node matches, with or without its
		// prefix, and only that node is dropped.
		String ultimoNodoBase = basePath.substring(basePath.lastIndexOf(SEPARATOR) + 1);
		if(primoNodoXpath != null && (ultimoNodoBase.equals(primoNodoXpath) || ultimoNodoBase.endsWith(":" + primoNodoXpath))) {
			// se la base path finisce con lo stesso nodo, lo elimino
			basePath = basePath.substring(0, basePath.length() - ultimoNodoBase.length());
		}

		String absoluteXPath = UtilsXPath.buildXPath(basePath, xPath, nameSpacePrefix);
		return absoluteXPath;
	}

	public static String addSeparatorAtEnd(String xPath) {
		if(!xPath.endsWith(SEPARATOR)) {
			xPath = xPath + SEPARATOR;
		}
		return xPath;
	}

	public static String addSeparatorAtStart(String xPath) {
		if(!xPath.startsWith(SEPARATOR)) {
			xPath = SEPARATOR +  xPath;
		}
		return xPath;
	}

	/**
	 * Returns "" for a single segment. "A/B" gives "B", and "A/B/" also gives "B", because split
	 * drops trailing empty strings.
	 */
	public static String getLastNode(String xPath) {
		String[] nodes = xPath.split(SEPARATOR);
		if(nodes.length > 1) {
			return nodes[nodes.length - 1];
		}
		return "";
	}
	
	/**
	 * A leading separator makes the first node "", e.g. "/A/B" gives "".
	 */
	public static String getFirstNode(String xPath) {
		String[] nodes = xPath.split(SEPARATOR);
		if(nodes.length > 1) {
			return nodes[0];
		}
		return xPath;
	}

	/**
	 * Returns the parent path without its last node: "A/B/C" gives "A/B", "/A/B" gives "/A", and a
	 * single segment gives "".
	 */
	public static String removeParent(String xPath) {
		String parentXPath = "";
		String[] nodes = xPath.split(SEPARATOR);
		int parentLenght = nodes.length - 1;
		for (int i = 0; i < parentLenght; i ++) {
			if(i == parentLenght - 1) {
				parentXPath += nodes[i];
			} else {
				parentXPath += (nodes[i] + SEPARATOR);
			}
		}
		return parentXPath;
	}



	/**
	 * Duplicates are kept, e.g. "A/B[2]/C" adds "B".
	 */
	public static List<String> getAllIndexedNodes(Set<Object> xpaths) {
		List<String> list = new ArrayList<>();
		Iterator<Object> iterator = xpaths.iterator();
		while(iterator.hasNext()) {
			String path = iterator.next().toString();
			String[] nodes = path.split(SEPARATOR);
			for(int i = 0; i < nodes.length; i++) {
				String n = nodes[i];
				if(isIndexed(n)) {
					String clearNode = n.substring(0, n.indexOf("["));
					list.add(clearNode);
				}
			}
		}
		return list;
	}
	
	public static boolean isOneOfIndexed(String nodeName, List<String> indexedNodes) {
		return indexedNodes.contains(nodeName);
	}

	public static boolean isIndexed(String n) {
		if(n == null) {
			return false;
		}
		if(n.indexOf("[") > -1 && n.indexOf("]") > -1) {
			return true;
		}
		return false;
	}
	
	public static boolean hasNode(String xPath, String currentNode) {
		if(xPath == null) {
			return false;
		}
		// This is a substring match, so "Amount" is also found in "AmountTolerance".
		if(xPath.indexOf(currentNode) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * True when any segment splits on ':' into exactly two parts. "a:b:c" counts as having no
	 * prefix.
	 */
	public static boolean hasPrefix(String currentNode) {
		String[] nodes = currentNode.split(SEPARATOR);
		if(nodes.length == 0) {
			nodes = new String[] { currentNode } ;
		}
		for(int i = 0; i < nodes.length; i++) {
			String n = nodes[i];
			String[] tokens = n.split(":");
			// è possibile la presenza di piu di un ':'? se si, modificare questa istruzione
			if(tokens.length == 2) {
				return true;
			}
		}
		return false;
	}
	
	public static String getPrefix(String currentNode) {
		if(hasPrefix(currentNode)) { 
			// Splits the whole string, so a prefix is returned only when it holds exactly one ':'
			// in total.
			String[] tokens = currentNode.split(":");
			if(tokens.length == 2) {
				return tokens[0];
			}
		}
		return "";
	}

	public static String buildXPath(String root, String nodo, String nameSpacePrefix) {
		return buildXPath(root, nodo, nameSpacePrefix,  true);
	}
	
	public static String buildXPath(String root, String nodo, String nameSpacePrefix, boolean checkFirstRootAsRelativePath) {
		if(root == null) {
			root = "";
		}
		
		boolean hasRoot = root.trim().length() > 0;
		
		// When root is non-blank and nodo already starts with it, nodo is treated as already
		// absolute and returned as is, without a prefix, e.g. root "/A", nodo "/A/B" gives "/A/B".
		if(checkFirstRootAsRelativePath && nodo.startsWith(root) && hasRoot) {
			return nodo;
		}
		String xPath = addSeparatorAtEnd(root);
		nodo = removeSeparatorAtStart(nodo);
		
		// aggiungo il prefix al pezzo che sto aggiungendo
		if(nameSpacePrefix != null && !hasPrefix(nodo)) {
			nodo = nameSpacePrefix + ":" + nodo;
		}
		
		xPath = addSeparatorAtEnd(xPath);

		xPath += nodo;
		
		return xPath;
	}
	



	/**
	 * A null fallback prefix leaves childName unprefixed.
	 */
	public static String buildXPathString(String originalXPath, String childName, String nameSpacePrefixFallback) {
		if(UtilsXPath.hasPrefix(originalXPath) && !UtilsXPath.hasPrefix(childName)) {
			// bisogna allineare il prefix, la valorizzazione dipende se il contesto di partenza ha un prefix
			childName = UtilsXPath.addPrefix(nameSpacePrefixFallback, childName);
		}

		String xPathBuild = originalXPath;
		if(!xPathBuild.endsWith(SEPARATOR)) { 
			xPathBuild += SEPARATOR;
		}
		xPathBuild += childName;
		
		return xPathBuild;
	}

	/**
	 * A missing counter counts as 0, so the first call returns 1, matching 1-based XPath
	 * positions.
	 */
	public static int incrementaIndiceArray(Map<String, Integer> counters, String nodeName) {
		int indiceArray = getIndiceArray(counters, nodeName);
		indiceArray++;
		// replace (per settare un valore a chiave esistente)
		counters.put(nodeName, indiceArray);
		return indiceArray;
	}
	
	public static int getIndiceArray(Map<String, Integer> counters, String nodeName) {
		int indiceArray = 0;
		if(counters.get(nodeName) != null) {
			indiceArray = counters.get(nodeName);
		}
		return indiceArray;
	}
	
	/**
	 * The counter is looked up under the path as given, then with a leading separator, and the
	 * first key found wins. With counters {"/A/B": 2}, "A/B" gives "A/B[2]". An index of -1 leaves
	 * the path unindexed. A path that already ends with an index is only logged and comes back as
	 * it is.
	 */
	public static String handleIndex(String originalXPath, Map<String, Integer> counters) {
		String path = originalXPath;
		if(path.endsWith("]")) {
			logger.debug(originalXPath + " ha già un indice!");
		} else {
			String [] fixes = new String [] { originalXPath, UtilsXPath.addSeparatorAtStart(originalXPath) };
			for (int i = 0; i < fixes.length; i++) {
				String fixedXPath = fixes[i];
				if(counters.get(fixedXPath) == null) {
					continue;
				}
				int index = counters.get(fixedXPath);
				if(index > -1) {
					path += ("[" + index + "]");
				}
				break;
			}
		}
		return path;
	}

	public static String removeSeparatorAtStart(String xPath) {
		if(xPath.startsWith(SEPARATOR)) {
			xPath = xPath.substring(1);
		}
		return xPath;
	}
	
	public static String removeSeparatorAtEnd(String xPath) {
		if(xPath.endsWith(SEPARATOR)) {
			xPath = xPath.substring(0, xPath.length() - 1);
		}
		return xPath;
	}

	public static String getXpathModulo1Fixed(String xPathRoot, String xPath, String nodoModulo, String nameSpacePrefix) {
		// Every "Modulo[1]" becomes "Modulo", including inside "PrimoModulo[1]", so the first
		// module is addressed without an index.
		String modulo1 = "Modulo[1]";
		String localNodoModulo = nodoModulo.replace(modulo1, "Modulo");
		
		String localAbsoluteXPath = getAbsoluteXPath(xPathRoot, xPath, localNodoModulo, nameSpacePrefix);
		
		return localAbsoluteXPath;
	}


	/**
	 * Returns the segment with its index, e.g. "Modulo[2]". A segment matches when it is equal to
	 * one of the names once the prefix and trailing index are removed.
	 */
	public static String getModulo(String xPath) {
		String[] nodes = xPath.split(SEPARATOR);
		for (int i = 0; i < nodes.length; i++) {
			String node = nodes[i];
			String nodoWOIndex = removeLastIndex(node);
			String[] moduliNames = new String [] { "PrimoModulo", "Modulo" };
			for(int j = 0; j < moduliNames.length; j++) {
				if(equalsIgnorePrefix(nodoWOIndex, moduliNames[j])) {
					return node;
				}
			}
		}
		return null;
	}

	public static String removeLastIndex(String node) {
		if(node != null && node.trim().length() != 0) {
			String ret = "";
			String[] nodi = getNodes(node);
			for (int i = 0; i < nodi.length; i++) {
				String n = nodi[i];
				if(i == nodi.length - 1 && isIndexed(n)) {
					n = n.substring(0, n.indexOf("["));
				}
				ret= buildXPath(ret, n, null);
			}

			// buildXPath on an empty root adds a leading separator. These two steps bring the
			// start and end back in line with the input, e.g. "A/B[2]" gives "A/B".
			if(!node.startsWith(SEPARATOR) && ret.startsWith(SEPARATOR))
				ret = ret.substring(1);
			if(!node.endsWith(SEPARATOR) &&  ret.endsWith(SEPARATOR))
				ret = ret.substring(0, ret.length()-1);

			return ret;
		}
		return node;
	}

	public static String getModulo(String xPath, String nameSpacePrefix) {
		String modulo = null;
		String[] nodes = xPath.split(SEPARATOR);
		for (int i = 0; i < nodes.length; i++) {
			String primoMod = addPrefix(nameSpacePrefix, "PrimoModulo");
			String mod = addPrefix(nameSpacePrefix, "Modulo");
			String n = nodes[i];
			// Segments are compared whole, so an indexed segment such as "Modulo[2]" does not
			// match here.
			if(equalsIgnorePrefix(n, mod) || equalsIgnorePrefix(n, primoMod)) {
				modulo = n;
				break;
			}
		}
		return modulo;
	}

	public static String addPrefix(String nameSpacePrefix, String currentNode) {
		if(nameSpacePrefix != null) {
			currentNode = nameSpacePrefix + ":" + currentNode; 
		}
		return currentNode;
	}
	
	public static String swapPrefix(String nameSpacePrefix, String currentNode) {
		if(hasPrefix(currentNode)) {
			currentNode = removePrefix(currentNode);
		}
		return addPrefix(nameSpacePrefix, currentNode);
	}
	
	public static String replaceNode(String xPath, String currentNode, String toSwap) {
		return replaceNode(xPath, currentNode, toSwap, 0);
	}

	/**
	 * Occurrency counts from zero over segments that equal currentNode exactly. When there are
	 * fewer matches, index 0 is used, so the first segment is changed if it contains currentNode.
	 * The result loses any leading separator: "/A/B" with B to X gives "A/X".
	 */
	public static String replaceNode(String xPath, String currentNode, String toSwap, int occurrency) {
		String[] nodes = getNodes(xPath);
		
		// trovo il nodo da sostituire
		List<Integer> observedOccurrencies = new ArrayList<Integer>();
		for(int i = 0; i < nodes.length; i++) {
			String n = nodes[i];
			// non posso utilizzare "hasNode(n, currentNode)" perchè ".contains(Amount)" restituisce true anche con "AmountTolerance",
			// quindi e' necessario verificare con equals
			if(n.equals(currentNode)) {
				observedOccurrencies.add(i);
			}
		}

		int nodeToReplace = 0;
		for (int i = 0; i < observedOccurrencies.size(); i++) {
			if(i == occurrency) {
				nodeToReplace = observedOccurrencies.get(i);
				break;
			}
		}

		// sostituisco il nodo
		String localXPath = "";
		for(int i = 0; i < nodes.length; i++) {
			String nodo = nodes[i];
			// come per l'indice sopra, anche per la sostituzione non posso utilizzare
			// replace(all) ma e' necessario sostituire il solo edlemento corrispondente
			if(nodo.indexOf(currentNode) > -1 && i == nodeToReplace) {
				nodo = nodo.replace(currentNode, toSwap);
			}
			localXPath += nodo;
			if(i < nodes.length - 1) {
				localXPath += SEPARATOR;
			}
		}
		return localXPath;
	}

	/**
	 * The leading separator is removed first, so no empty first element is returned.
	 */
	public static String [] getNodes(String xPath) {
		if(xPath == null) {
			return new String[] {};
		}
		xPath = removeSeparatorAtStart(xPath);
		return xPath.split(SEPARATOR);
	}
	
	public static String removePrefix(String xPath) {
		if(xPath == null) {
			return null;
		}
		// Only a single segment loses its prefix, e.g. "a:X" gives "X". Paths with more than one
		// segment are returned unchanged.
		if(xPath.indexOf(":") > -1 && getNodes(xPath).length == 1) {
			return xPath.split(":")[1];
		}
		return xPath;
	}

	public static String pulisciNomeNodoDaXpath(String nomeNodoXml) {
		if(getNodes(nomeNodoXml).length > 1) {
			nomeNodoXml = getLastNode(nomeNodoXml);
		}
		if(hasPrefix(nomeNodoXml)) {
			nomeNodoXml = removePrefix(nomeNodoXml); 
		}
		return nomeNodoXml;
	}
	
	public static List<String> getAllPrefixes(String xPath) {
		List<String> prefixes = new ArrayList<>();
		String[] nodes = getNodes(xPath);
		for(int i = 0; i < nodes.length; i++) {
			String pr = getPrefix(nodes[i]);
			if(pr.trim().length() != 0 && !prefixes.contains(pr)) {
				prefixes.add(pr);
			}
		}
		return prefixes;
	}
	
	public static boolean endsWith(String toCheck, String endString) {
		// Only endString loses its prefix.
		return toCheck.endsWith(removePrefix(endString));
	}
	
	// trasforma il path assoluto, ad esempio:
	// /IVA2016/Quadro/Riquadro2/ModuloCassa[1]/Campo187
	// in un path relativo in base al path del modulo da dove il path e' stato estratto, ad esempio:
	// /IVA2016/Quadro/Riquadro2
	// restituisce ModuloCassa[1]/Campo187
	public static String toRelativePath(String absolutePath, String rootPath) {
		try {
			String [] nodesRoot = getNodes(rootPath);
			String build = "";
			String[] nodes = getNodes(absolutePath);
			for(int i = 0; i < nodes.length; i++) {
				String nodo = nodes[i];
				// Segments are compared by position with the prefix ignored. A segment is kept
				// when it is past the end of the root or differs from the root segment at that
				// position.
				if(i >= nodesRoot.length || !removePrefix(nodesRoot[i]).equals(removePrefix(nodo))) {
					build = UtilsXPath.buildXPath(build, nodo, null);
				}
			}
			if(build.startsWith(SEPARATOR)) {
				build = removeSeparatorAtStart(build);
			}
			return build;
		} catch(Exception e) {
			logger.error("Si è verificato un errore", e);
			return absolutePath;
		}
	}
	
	/**
	 * Confronta e restituisce il valore <code>true</code> se i due nodi sono uguali, ignorando il prefisso.
	 * 
	 * @param nodo1	nodo 1
	 * @param nodo2	nodo 2
	 * @return <code>true</code> se i nodi coincidono senza prefisso e separatori iniziali e finali
	 */
	public static boolean equalsIgnorePrefix(String nodo1, String nodo2) {
		// pulisco dai separatori iniziali e finali, utilizzo "removeSeparator{start,end}" (e non "addSeparator{start,end}")
		String node1Clean = removeSeparatorAtEnd(removeSeparatorAtStart(nodo1));
		String node2Clean = removeSeparatorAtEnd(removeSeparatorAtStart(nodo2));
		
		return removePrefix(node1Clean).equals(removePrefix(node2Clean));
	}
	
}
