package brivomex.utils;

import java.io.File;
import java.net.URI;
import java.net.URL;

import brivomex.Common;

/**
 * Clasa ce contine caile catre directoarele cu fisierele de help.
 */
public class Ajutor {

    // Directorul local din care se deschid capitolele de help
    public static final String LOCAL_CHAPTER_DIR = "./ajutor/scr/";
    /**
     * Index pages open from this directory, while chapters open from its "scr" subdirectory
     * (LOCAL_CHAPTER_DIR).
     */
    public static final String LOCAL_HELP_DIR = "./ajutor/";
    /**
     * Same base as REMOTE_HELP_DIR. openHelpIndex uses this one and remoteHelpUri uses the other,
     * so changing one leaves the other path unchanged.
     */
    public static final String ONLINE_HELP_DIR = "http://help.example/docs/";
    public static final String REMOTE_HELP_DIR = "http://help.example/docs/";

    // Paginile de help
    public static final String INDEX_PAGE = "index.htm";
    public static final String DOCUMENT_EDIT_PAGE = "Cum_modific_un_document.htm";
    public static final String INVOICE_FIELDS_PAGE = "Cum_aleg_datele_care_apar_pe_facturi.htm";
    public static final String ADD_LANGUAGE_PAGE = "Cum_adaug_o_limba.htm";
    public static final String ADD_VAT_RATE_PAGE = "Cum_adaug_o_cota_TVA.htm";
    public static final String ADD_IBAN_PAGE = "Cum_adaug_conturi_IBAN.htm";
    public static final String DEFINE_SERIES_PAGE = "Cum_definesc_o_serie.htm";
    public static final String GENERAL_SETTINGS_PAGE = "Configurari_generale.htm";
    public static final String SEND_EMAIL_PAGE = "Cum_trimit_documente_prin_e-mail_direct_din_program.htm";
    public static final String CASH_REGISTER_PAGE = "Cum_conectez_programul_la_o_casa_de_marcat.htm";
    public static final String COMPANY_DATA_PAGE = "Date_generale_firma.htm";
    public static final String NETWORK_USE_PAGE = "Utilizare_Sleek_Bill_in_Retea.htm";
    public static final String DOCUMENT_BALANCE_REPORT_PAGE = "Raport_sold_per_document.htm";
    public static final String CLIENT_BALANCE_REPORT_PAGE = "Raport_evolutie_sold_client.htm";
    public static final String CASH_OPERATIONS_PAGE = "Operatiuni_casa.htm";
    public static final String ADD_USERS_PAGE = "Cum_se_adauga_utilizatori_noi.htm";
    public static final String VAT_ON_COLLECTION_PAGE = "TVA_la_incasare_Date_noi_factura.htm";
    public static final String MANUAL_TOTALS_PAGE = "Modificarea_manuala_a_valorilor_totale_de_pe_documente.htm";
    public static final String BACKUP_ONLINE_PAGE = "Configurare_Serviciu_Backup_si_Rapoarte_Online.htm";
    public static final String SIDE_PANEL_PAGE = "Panou_lateral_interactiv.htm";

    public static final String DATECS_REGISTER_PAGE = "Casa_de_marcat_Datecs.htm";
    public static final String ELTRADE_REGISTER_PAGE = "Casa_de_marcat_Eltrade.htm";
    public static final String SAPEL_REGISTER_PAGE = "Casa_de_marcat_Sapel.htm";
    public static final String ACTIVA_REGISTER_PAGE = "Casa_de_marcat_Activa.htm";
    public static final String PARTNER_REGISTER_PAGE = "Casa_de_marcat_Partner.htm";
    /**
     * Same file name as CASH_REGISTER_PAGE. This is the fallback for unknown cash register models.
     */
    public static final String CASH_REGISTER_CONNECT_PAGE = "Cum_conectez_programul_la_o_casa_de_marcat.htm";

    public static final String DECLARATION_394_PAGE = "Declaratia_394.htm";
    public static final String MONTH_CLOSING_PAGE = "Inchidere_luna.htm";
    public static final String REVERSE_CHARGE_PAGE = "Taxarea_inversa_si_produse_SDD_SFDD.htm";

    /**
     * Deschide capitolul primit pentru help: local sau remote.
     *
     * @param capitol pagina de help
     * @return URI deschis sau null
     */
    public static URI openHelpChapter(String capitol) {
        URI helpUri = null;
        try {
            // If either builder returns null, openUri throws on it. That exception is caught
            // below, so the method returns null.
            helpUri = Common.hasHelpFiles() ? localHelpUri(capitol) : remoteHelpUri(capitol);
            SBDesktop.openUri(helpUri);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reset so a URI that was built but never opened is not reported as opened.
            helpUri = null;
        }
        return helpUri;
    }

    /**
     * Construieste URI-ul capitolului primit pentru help remote
     *
     * @param capitol pagina de help
     * @return URI-ul capitolului sau null
     */
    public static URI remoteHelpUri(String capitol) {
        URI helpUri = null;
        try {
            // A chapter name with characters invalid in a URI, such as spaces, makes this throw.
            // The method then returns null.
            helpUri = new URI(Ajutor.REMOTE_HELP_DIR + capitol);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return helpUri;
    }

    /**
     * Construieste URI-ul capitolului primit pentru help local
     *
     * @param capitol pagina de help
     * @return URI-ul capitolului sau null
     */
    public static URI localHelpUri(String capitol) {
        URI helpUri = null;
        try {
            // Resolves "./" against the process working directory, giving an absolute file: URI.
            // The file's existence is not checked here.
            helpUri = new File((new File(Ajutor.LOCAL_CHAPTER_DIR + capitol)).getCanonicalPath()).toURI();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return helpUri;
    }

    /**
     * Deschide pagina index primita
     *
     * @param index pagina index pentru help (local sau remote)
     * @return URI deschis sau null
     */
    public static URI openHelpIndex(String index) {
        URI helpUri = null;
        try {
            if (Common.hasHelpFiles()) {
                helpUri = new File((new File(Ajutor.LOCAL_HELP_DIR + index)).getCanonicalPath()).toURI();
            } else {
                // Both the URL constructor and toURI() can throw. Either failure ends in a null
                // return.
                helpUri = (new URL(Ajutor.ONLINE_HELP_DIR + index)).toURI();
            }
            SBDesktop.openUri(helpUri);
        } catch (Exception ex) {
            ex.printStackTrace();
            helpUri = null;
        }
        return helpUri;
    }

    /**
     * Deschide pagina de help pentru modelul de casa de marcat primit.
     * Pentru un model necunoscut deschide pagina generala de conectare.
     *
     * @param model modelul casei de marcat
     * @return URI deschis sau null
     */
    public static URI getCashRegisterHelpUri(String model) {
        URI helpUri = null;
        String url = "";
        try {
            // A null model throws here and is caught below. url then stays empty, so the chapter
            // directory itself is opened.
            if (model.equals("Datecs")) {
                url = Ajutor.DATECS_REGISTER_PAGE;
            } else if (model.equals("Eltrade")) {
                url = Ajutor.ELTRADE_REGISTER_PAGE;
            } else if (model.equals("Sapel")) {
                url = Ajutor.SAPEL_REGISTER_PAGE;
            } else if (model.equals("Activa")) {
                url = Ajutor.ACTIVA_REGISTER_PAGE;
            } else if (model.equals("Partner 500 EJ")) {
                // Matching is exact and case-sensitive. Any other spelling falls through to the
                // general connection page.
                url = Ajutor.PARTNER_REGISTER_PAGE;
            } else {
                url = Ajutor.CASH_REGISTER_CONNECT_PAGE;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            helpUri = Ajutor.openHelpChapter(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return helpUri;
    }
}
