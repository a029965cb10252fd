/*
 * Turns a Document into a filled JasperReports print and shows it in a modal preview dialog. The
 * constructor recolours two named title styles with the document's colour. generatePrint copies
 * the document's parameters into a fresh map, and fillReport picks the page-size template set,
 * adds sub-report paths and styles, and fills from the document's rows wrapped in a table model.
 * adjustLastPage then edits the print: it may refill once, and it moves or removes keyed lines.
 * showPreview drives the chain and records whether the viewer finalized or closed the document.
 */
package brivomex.jasper;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import brivomex.Common;
import brivomex.frames.JDialogError;

public class ReportGenerator {

    private String footerText = "Generata cu Billing Tool - www.billing-tool.example";
    /**
     * Copied from the viewer after the preview dialog closes; it stays false until then.
     */
    private boolean finalized;
    /**
     * When true, showPreview passes the flag on to the viewer it creates.
     */
    boolean inAlb = false;
    private Document document;
    /**
     * Recreated by each generatePrint call, then filled further by fillReport and adjustLastPage.
     * It is null until generatePrint has run.
     */
    private Map<String, Object> jasperParams;
    /**
     * Copied from the viewer's closed flag after the preview dialog closes.
     */
    private boolean nextDoc;
    private String headerText = "";
    private String subtitleText = "";
    private String notesText = "";
    public String message = "";

    /**
     * Runs initialize at once, so the document must be able to give its colour text when the
     * generator is built.
     */
    public ReportGenerator(Document doc) {
        document = doc;
        initialize();
    }

    private Map<String, Object> createParams(Document document) {
        Map<String, Object> lparams = new HashMap<String, Object>();

        return lparams;
    }

    /**
     * Any exception from the hook or the style changes is printed and swallowed, so construction
     * does not fail because of them.
     */
    private void initialize() {
        try {
            prepareHook();
            JRViewerPlus.changeStyleColor("styleTitle2", document.getColorText());
            JRViewerPlus.changeStyleColor("styleSubTitle2", document.getColorText());
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing in this class. initialize calls it before changing the style colours.
     */
    public void prepareHook() {
    }

    /**
     * Only a printId equal to PRINT_ID_A4 fills a report. Any other value returns null and logs
     * the elapsed time with an empty label.
     */
    public JasperPrint generatePrint(String pageSize, int printId, int layoutId, boolean showErrMessage) {

        // A fresh map on every call stops keys added by an earlier fill, such as sub-report paths
        // or page_count, from carrying over. The map returned by the document is only read.
        jasperParams = new HashMap<String, Object>();
        jasperParams.putAll(document.getJasperParams());

        JasperPrint jasperPrint = null;

        String text = "";

        long t = System.currentTimeMillis();

        switch (printId) {
            case Document.PRINT_ID_A4:
                jasperPrint = fillReport(layoutId, showErrMessage);
                text = "**************** time A4: ";
                break;
        }
        long t1 = System.currentTimeMillis();

        System.out.println(text + (t1 - t));

        return jasperPrint;
    }

    /**
     * Must run after generatePrint has created jasperParams, or the puts below throw
     * NullPointerException. The document's page-size text must also be non-null.
     */
    public JasperPrint fillReport(int layoutId, boolean showErrMessage) {

        JasperPrint jasperPrint = null;
        DocumentType documentType = DocumentType.NORMAL_A4;
        String pageSize = document.getPageSizeText();
        // Letter selects the Letter templates. Any other text, including A4, keeps the A4 set.
        if (pageSize.equals(DocumentType.PAGE_SIZE_LETTER)) {
            documentType = DocumentType.NORMAL_LETTER;
        } else if (pageSize.equals(DocumentType.PAGE_SIZE_A4)) {
            documentType = DocumentType.NORMAL_A4;
        }
        // Example: A4 with layoutId 2 fills ./template/a4_1i_2.jasper and passes
        // ./template/a4_1i_t_2.jasper and ./template/a4_1i_b_2.jasper as the top and bottom
        // sub-reports.
        String ftemplate = jasperName(documentType.getTemplate(layoutId));
        String title = jasperName(documentType.getTitleTemplate(layoutId));
        String bottom = jasperName(documentType.getBottomTemplate(layoutId));
        jasperParams.put("subReportTop", title);
        jasperParams.put("subReportBottom", bottom);

        String[] columnNames = document.getColumnsNames();
        Object[][] data = document.getDataForPrint();
        // The model stores each row as a Vector. adjustLastPage edits that live data when it
        // refills.
        DefaultTableModel table = new DefaultTableModel(data, columnNames);

        jasperParams.put("styleTitle2Path", "./template/StyleTitle2.jrtx");
        jasperParams.put(JRParameter.REPORT_TEMPLATES, JRViewerPlus.styleTemplates());

        // A fill failure is printed, shown in an error dialog and rethrown as an unchecked
        // exception that carries only the message, so the caller gets no print.
        try {
            jasperPrint = JasperFillManager.fillReport(
                    ftemplate, jasperParams, new JRTableModelDataSource(table));
        } catch (Exception e) {
            e.printStackTrace();
            new JDialogError(null, e).setVisible(true);
            throw new RuntimeException(e.getMessage());
        }

        // Passing true allows adjustLastPage at most one refill.
        jasperPrint = adjustLastPage(ftemplate, jasperPrint, table, true);

        return jasperPrint;
    }

    /**
     * Searches by exact name and returns the first match. If no style matches, it throws a checked
     * Exception that names the missing style.
     */
    public JRStyle findStyle(JasperReport jasperReport, String styleName) throws Exception {
        JRStyle jrstyles[] = jasperReport.getStyles();

        for (int i = 0; i < jrstyles.length; i++) {
            JRStyle jrStyle = jrstyles[i];

            if (jrStyle.getName().compareTo(styleName) == 0) {
                return jrStyle;
            }
        }

        throw new Exception("Nu s-a gasit stilul cu numele: " + styleName);
    }

    /**
     * A null print becomes a JRException, which the catch below only prints, so no preview opens
     * in that case.
     */
    public void showPreview() {
        try {

            JasperPrint jasperPrint = generatePrint("A4", document.getPrintId(), document.getLayoutId(), true);

            if (jasperPrint == null) {
                throw new JRException("Error invoice!");
            }

            // The dialog is modal, so setVisible(true) below blocks until the user closes it. The
            // flags read afterwards therefore reflect the viewer's final state.
            JDialog viewer = new JDialog(Common.getMainFrame(), "Preview " + document.getDocumentTypeName(), true);
            viewer.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            JRViewerPlus jasperViewer = new JRViewerPlus(jasperPrint, document, viewer, this);
            if (inAlb) {
                jasperViewer.setInAlb(inAlb);
            }

            viewer.setResizable(false);

            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

            // Width is 70% of the screen, except 780 when the screen is exactly 800 wide and 1000
            // when it is wider. Height ends at 95%. Example: 1920x1080 gives 1000x1026, and
            // 640x480 gives 448x456.
            Dimension viewer_dim = new Dimension(dim.width * 7 / 10, dim.height * 9 / 10);
            if (dim.width == 800) {
                viewer_dim.width = 780;
            } else if (dim.width > 800) {
                viewer_dim.width = 1000;
            }
            viewer_dim.height = dim.height * 95 / 100;

            viewer.setPreferredSize(viewer_dim);

            viewer.setResizable(true);

            jasperViewer.revalidate();

            viewer.getContentPane().add(jasperViewer);

            viewer.pack();
            viewer.setLocationRelativeTo(null);

            // The number is captured before the dialog opens, so a change made during the preview
            // can be detected afterwards.
            String nrInit = document.getNumber();

            viewer.setVisible(true);

            finalized = jasperViewer.finalized;
            nextDoc = jasperViewer.closed;
            // If the viewer finalized the document and its number changed, the preview reopens for
            // the renumbered document. This repeats for as long as each preview does the same.
            if (document.getNumber() != null && !document.getNumber().equals(nrInit)
                    && jasperViewer.finalized) {
                showPreview();
            }
        } catch (JRException ex) {
            ex.printStackTrace();
        }
    }

    private String valueOrDash(String text) {
        if (inAlb) {
            return "                        ";
        } else if (text == null || text.equals("")) {
            return " -";
        } else {
            return text;
        }
    }

    public boolean isFinalized() {
        return finalized;
    }

    public boolean isNextDoc() {
        return nextDoc;
    }

    /**
     * Reads keyed elements on the last page to find the header's bottom edge, the top of the
     * bottom sub-report, the top of the page footer and the total detail height, then stretches or
     * removes marker lines. A null print, or one with no pages, is returned unchanged.
     */
    private JasperPrint adjustLastPage(String ftemplate, JasperPrint jasperPrint, DefaultTableModel articles, boolean procLastPage) {
        if (jasperPrint == null) {
            return jasperPrint;
        }
        List pages = jasperPrint.getPages();
        int nrPages = pages.size();
        if (nrPages == 0) {
            return jasperPrint;
        }
        // Stored after the first fill, so only the refill below gets the page count from here.
        jasperParams.put("page_count", nrPages);
        JRPrintPage lastPage = (JRPrintPage) pages.get(nrPages - 1);
        List elements = lastPage.getElements();
        int detailHeight = 0;
        int yHeader = 0;
        int yGroupFooter = 0;
        int yPageFooter = 0;
        ArrayList<JRPrintElement> articoleGroupFooterLines = new ArrayList<JRPrintElement>();
        ArrayList<JRPrintElement> columnFooterLines = new ArrayList<JRPrintElement>();
        ArrayList<JRPrintElement> pageNumberElements = new ArrayList<JRPrintElement>();
        // Elements with no key, or keyed title_height, are skipped. header_height gives its bottom
        // edge, detail_height heights are summed, and the other keys are matched by substring to
        // collect lines.
        for (int j = 0; j < elements.size(); j++) {
            JRPrintElement element = (JRPrintElement) elements.get(j);
            if (element.getKey() == null || element.getKey().equals("title_height")) {
                continue;
            }
            if (element.getKey().equals("header_height")) {
                yHeader = element.getY() + element.getHeight();
            } else if (element.getKey().equals("detail_height")) {
                detailHeight += element.getHeight();
            } else if (element.getKey().equals("subreport-bottom")) {
                yGroupFooter = element.getY();
            } else if (element.getKey().equals("page_footer_height")) {
                yPageFooter = element.getY();
            } else if (element.getKey().contains("articole_group_line_")) {
                articoleGroupFooterLines.add(element);
            } else if (element.getKey().contains("column_footer_line_")) {
                columnFooterLines.add(element);
            } else if (element.getKey().contains("column_footer_line_bottom_1")) {
                columnFooterLines.add(element);
            } else if (element.getKey().contains("page_number")) {
                pageNumberElements.add(element);
            }
        }

        // last page of a multi-page print has no detail rows: mark the last row and refill once
        if (detailHeight == 0 && nrPages > 1 && procLastPage) {
            // The last cell of the last row is set to "1" in the model's live data, so the refill
            // sees it. The recursive call passes false, which limits this to one refill. An empty
            // table skips the refill.
            Vector data = articles.getDataVector();
            if (data.size() > 0) {
                Vector o1 = (Vector) data.get(data.size() - 1);
                o1.set(o1.size() - 1, "1");
                System.out.println("page break: ");
                try {
                    long t = System.currentTimeMillis();
                    jasperPrint = JasperFillManager.fillReport(
                            ftemplate, jasperParams, new JRTableModelDataSource(articles));
                    long t1 = System.currentTimeMillis();

                    System.out.println("refill: " + (t1 - t));
                    return adjustLastPage(ftemplate, jasperPrint, articles, false);
                } catch (JRException e) {
                    e.printStackTrace();
                    new JDialogError(null, e).setVisible(true);
                    throw new RuntimeException(e.getMessage());
                }
            }
        }

        // On every page but the last, lines keyed column_footer_line_1 run from the header's
        // bottom to one unit above the page footer. Example: yHeader 120 and yPageFooter 760 give
        // y 120 and height 639.
        resolveBottomLines(jasperPrint, yHeader, yPageFooter - yHeader - 1);
        // On the last page, the group lines end one unit above the bottom sub-report instead of
        // the page footer.
        for (JRPrintElement jrPrintElement : articoleGroupFooterLines) {
            jrPrintElement.setY(yHeader);
            jrPrintElement.setHeight(yGroupFooter - yHeader - 1);
        }
        // Column footer lines are removed from the last page only; earlier pages keep them as
        // stretched above.
        for (JRPrintElement jrPrintElement : columnFooterLines) {
            elements.remove(jrPrintElement);
        }
        // Page numbers are removed only when the print has a single page.
        if (nrPages == 1) {
            for (JRPrintElement jrPrintElement : pageNumberElements) {
                elements.remove(jrPrintElement);
            }
        }

        return jasperPrint;
    }

    /**
     * Skips the last page, which adjustLastPage handles itself, so with one page nothing moves.
     * Keys are matched by substring, so any key containing column_footer_line_1 is moved as well.
     */
    private void resolveBottomLines(JasperPrint jasperPrint, int y, int height) {
        long t = System.currentTimeMillis();
        List pages = jasperPrint.getPages();
        for (int i = 0; i < pages.size() - 1; i++) {
            JRPrintPage page = (JRPrintPage) pages.get(i);
            List elements = page.getElements();
            for (int j = 0; j < elements.size(); j++) {
                JRPrintElement element = (JRPrintElement) elements.get(j);
                if (element.getKey() != null && element.getKey().indexOf("column_footer_line_1") != -1) {
                    element.setY(y);
                    element.setHeight(height);
                }
            }
        }
        long t1 = System.currentTimeMillis();
        System.out.println("resolveBottomLines: " + (t1 - t));
    }

    /**
     * Adds the compiled-report extension to a template path built by DocumentType.
     */
    private String jasperName(String filename) {
        return filename + ".jasper";
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * Fills the blank template with no parameters and an empty table, then discards the result. A
     * failure shows an error dialog and is rethrown as an unchecked exception.
     */
    public static void fillBlankReport() {
        try {
            String ftemplate = DocumentType.BLANK.getTemplate() + ".jasper";
            JasperFillManager.fillReport(
                    ftemplate, new HashMap<String, Object>(), new JRTableModelDataSource(new DefaultTableModel()));
        } catch (JRException e) {
            e.printStackTrace();
            new JDialogError(null, e).setVisible(true);
            throw new RuntimeException(e.getMessage());
        }
    }

    public boolean isInAlb() {
        return inAlb;
    }

    /**
     * Must be set before showPreview for the flag to reach the viewer.
     */
    public void setInAlb(boolean inAlb) {
        this.inAlb = inAlb;
    }
}
