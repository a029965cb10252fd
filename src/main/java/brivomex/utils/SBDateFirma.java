/*
 * Read-only view of a company's identifying and address fields, with a char VAT flag.
 */
package brivomex.utils;

public interface SBDateFirma {

    public String getCif();

    public String getDenumire();

    public String getAdresa();

    public String getJudet();

    public String getLocalitate();

    public String getNrRegCom();

    public char getPlatitorTva();
}
