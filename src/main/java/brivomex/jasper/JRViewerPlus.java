package brivomex.jasper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JRTemplate;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.xml.JRXmlTemplateLoader;
import net.sf.jasperreports.swing.JRViewer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.entities.PageSizeEntity;
import brivomex.frames.JDialogEmail;

/**
 * The print preview: JasperReports' viewer (Print, Save) with the Finalize actions that store the document.
 */
public class JRViewerPlus extends JRViewer {

    /** the styles of ./template/StyleTitle2.jrtx in the document colour, given to the fill as REPORT_TEMPLATES */
    static JRTemplate styleTemplate;
    /**
     * Read by the caller after the preview closes: finalized once a Finalize action stored the
     * document, closed only for Finalize and new.
     */
    public boolean finalized = false;
    public boolean closed = false;
    boolean inAlb = false;
    Document document;
    JDialog viewer;

    public JRViewerPlus(JasperPrint jasperPrint, Document document, JDialog viewer, ReportGenerator generator) {
        super(jasperPrint);
        this.document = document;
        this.viewer = viewer;
        // Appended after JRViewer's own toolbar buttons in this order, with the page size choice
        // last.
        addButton("Finalize", "bFinalize", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finalizeDocument(false);
            }
        });
        addButton("Finalize and new", "bFinalizeNew", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finalizeDocument(true);
            }
        });
        addButton("E-mail", "bEmail", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                emailDocument();
            }
        });
        addPageSizeChoice(generator);
    }

    /** A4 / Letter (the page_sizes rows): fills the document again on the size chosen, which the next new document starts on */
    protected void addPageSizeChoice(final ReportGenerator generator) {
        // If the sizes cannot be loaded the choice is left out and the preview works without it.
        try {
            final List<PageSizeEntity> sizes = PageSize.findAll(Common.connection.getConnection());
            final JComboBox pageSizeBox = new JComboBox();
            pageSizeBox.setName("cbPageSize");
            for (PageSizeEntity size : sizes) {
                pageSizeBox.addItem(size.getFormat());
            }
            pageSizeBox.setSelectedItem(document.getPageSizeText());
            // The listener is added after filling and preselecting, so those steps do not fill the
            // document again.
            pageSizeBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The index matches the list because the items were added in the order of
                    // sizes.
                    PageSizeEntity size = sizes.get(pageSizeBox.getSelectedIndex());
                    document.setPageSize(size);
                    viewerContext.loadReport(generator.generatePrint(size.getFormat(), document.getPrintId(), document.getLayoutId(), true));
                    viewerContext.refreshPage();
                    Common.config.setValue("last_page_size", String.valueOf(size.getId()));
                }
            });
            tlbToolBar.add(pageSizeBox);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected JButton addButton(String text, String name, ActionListener listener) {
        JButton button = new JButton(text);
        button.setName(name);
        button.addActionListener(listener);
        tlbToolBar.add(button);
        return button;
    }

    /**
     * Stores a document not saved yet (one opened again is not inserted twice) and closes the preview;
     * next = the caller opens a new document afterwards
     */
    void finalizeDocument(boolean next) {
        try {
            // Id 0 means not stored yet; a reopened document is only closed.
            if (document.getId() == 0) {
                document.save();
            }
            // Reached only when save succeeded; on failure the preview stays open and both flags
            // keep their values.
            finalized = true;
            closed = next;
            viewer.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showErrorMessage(this, ex.getMessage(), "Error");
        }
    }

    /** Exports the shown document to a PDF in the company's invoices/quotes folder and opens the e-mail form with it */
    void emailDocument() {
        try {
            // A '/' in the number would act as a folder separator: a type name "Invoice" and
            // number "A/15" give Invoice_A-15.pdf.
            File pdf = new File(document instanceof Estimate ? Common.quotesDir : Common.invoicesDir,
                    document.getDocumentTypeName() + "_" + document.getNumber().replace('/', '-') + ".pdf");
            // Exports the print now shown, including a page size changed in the preview.
            JasperExportManager.exportReportToPdfFile(viewerContext.getJasperPrint(), pdf.getPath());
            String clientEmail = new Client(document.getClientId()).getEmail();
            JDialogEmail email = document instanceof Invoice
                    ? new JDialogEmail(viewer, document.getClientId(), pdf, "", clientEmail, "", "", true, (Invoice) document)
                    : new JDialogEmail(viewer, document.getClientId(), pdf, "", clientEmail, "", "", true, (Estimate) document);
            email.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showErrorMessage(this, ex.getMessage(), "Error");
        }
    }

    public void setInAlb(boolean inAlb) {
        this.inAlb = inAlb;
    }

    /** Sets the forecolor (hex, no '#') of a style of StyleTitle2.jrtx for the next fills; the file itself is not changed */
    public static void changeStyleColor(String style, String color) throws JRException {
        // Loaded once; later calls change the same styles in memory.
        if (styleTemplate == null) {
            styleTemplate = JRXmlTemplateLoader.load(DocumentType.resolveTemplate("StyleTitle2.jrtx"));
        }
        for (JRStyle s : styleTemplate.getStyles()) {
            // For example "1F4E79" becomes #1F4E79. A style name that is not in the template
            // changes nothing.
            if (s.getName().equals(style)) {
                ((JRDesignStyle) s).setForecolor(Color.decode("#" + color));
            }
        }
    }

    static Collection<JRTemplate> styleTemplates() {
        // Null until changeStyleColor has run once; the fill then gets no template.
        return styleTemplate == null ? null : Collections.singletonList(styleTemplate);
    }
}
