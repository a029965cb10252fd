package brivomex.util;

/**
 * The newest version known to the program.
 */
public class LastVersion {
}
