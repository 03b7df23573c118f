/*
 * Builds a path for Campo187 under a fixed root and prints what several UtilsXPath helpers return
 * for it. It then counts one occurrence of the Modulo path, lets handleIndex add an index from
 * that count, and prints the relative and node-replaced forms of the indexed result.
 */
import it.zallavo.entrate.sogei.xml.iconverter.util.UtilsXPath;

import java.util.HashMap;
import java.util.Map;

public class Example {

	public static void main(String[] args) {
		String root = "/IVA2016/Quadro/Riquadro2";
		String campo = UtilsXPath.getAbsoluteXPath(root, "Campo187", "Modulo[2]", "iva");
		System.out.println("getAbsoluteXPath: " + campo);
		System.out.println("getModulo:        " + UtilsXPath.getModulo(campo));
		System.out.println("getAllPrefixes:   " + UtilsXPath.getAllPrefixes(campo));

		Map<String, Integer> counters = new HashMap<>();
		// The count is stored before handleIndex reads the same map.
		UtilsXPath.incrementaIndiceArray(counters, root + "/Modulo");
		String indicizzato = UtilsXPath.handleIndex(root + "/Modulo", counters) + "/Campo187";
		System.out.println("handleIndex:      " + indicizzato);
		System.out.println("toRelativePath:   " + UtilsXPath.toRelativePath(indicizzato, root));
		System.out.println("replaceNode:      " + UtilsXPath.replaceNode(indicizzato, "Campo187", "Campo188"));
	}

}
