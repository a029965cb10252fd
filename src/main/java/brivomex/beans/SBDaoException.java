/*
 * Checked exception with only a message, declared by the bean helpers.
 */
package brivomex.beans;

public class SBDaoException extends Exception {

    public SBDaoException(String message) {
        super(message);
    }
}
