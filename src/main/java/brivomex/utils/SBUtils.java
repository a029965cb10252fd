package brivomex.utils;

import java.util.Date;

/**
 * Interfata pentru obtinerea versiunii si a datelor unei firme.
 */
public interface SBUtils {

    /**
     * Returneaza versiunea.
     */
    public String getVersion();

    /**
     * @param cif
     * @return date firma sau null.
     */
    public SBDateFirma getCompanyData(String cif);

    /**
     * Datele firmei la data primita.
     * @param cif
     * @param date
     */
    public SBDateFirma getCompanyDataOn(String cif, Date date);
}
