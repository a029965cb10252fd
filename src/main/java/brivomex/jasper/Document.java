/*
 * Declares what a printable document must supply. That covers its identity and numbering, row data
 * and column names for a table data source, Jasper parameters, colour and page-size text, print
 * and layout ids, and saving to a chosen file path.
 */
package brivomex.jasper;

import java.util.Map;

import brivomex.entities.PageSizeEntity;

public interface Document {

    public static final int PRINT_ID_A4 = 1;
    public static final int PRINT_ID_ALB = 1;

    public String getSerie();

    public String getNumber();

    public int getId();

    public int getClientId();

    public int getPrintId();

    public void setPrintId(int printId);

    public String[] getColumnsNames();

    public Object[][] getDataForPrint();

    public Object[][] getDataForPrintAlb();

    public String getDocumentTypeName();

    public int getLayoutId();

    public Map<String, Object> getJasperParams();

    public void save() throws Exception;

    public String getSaveFilePath();

    public void setSaveFilePath(String value);

    public String getColorText();

    public void setColorText(String value);

    public String getPageSizeText();

    public void setPageSize(PageSizeEntity pageSize);
}
