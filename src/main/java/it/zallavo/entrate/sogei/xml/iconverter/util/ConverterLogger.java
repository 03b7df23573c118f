package it.zallavo.entrate.sogei.xml.iconverter.util;

/**
 * Classe sotto il cui nome viene scritto il log del converter.
 */
public class ConverterLogger {

}
