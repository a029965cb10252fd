/*
 * Names the report template sets and builds their file paths. Each path joins a shared directory,
 * the set's base name and optional layout suffixes. The constructor is private, so the three
 * constants are the only instances.
 */
package brivomex.jasper;

public class DocumentType {

    public final static String PAGE_SIZE_A4 = "A4";
    public final static String PAGE_SIZE_LETTER = "Letter";
    
    public final static DocumentType BLANK = new DocumentType("Blank", "blank");
    public final static DocumentType NORMAL_A4 = new DocumentType("NormalA4", "a4_1i");
    public final static DocumentType NORMAL_LETTER = new DocumentType("NormalLetter", "l_1i");

    private String template;
    private String typeId;
    /**
     * Relative to the process working directory, and shared by every type and by resolveTemplate.
     */
    private static String templateDir = "./template/";

    private DocumentType(String typeId, String template) {
        this.typeId = typeId;
        this.template = template;
    }

    public String getTemplate() {
        return templateDir + template;
    }

    /**
     * Example: NORMAL_LETTER with layoutId 3 gives ./template/l_1i_3. The title and bottom
     * variants insert _t_ and _b_, giving ./template/l_1i_t_3 and ./template/l_1i_b_3.
     */
    public String getTemplate(int layoutId) {
        return templateDir + template + "_" + layoutId;
    }

    public String getTitleTemplate(int layoutId) {
        return templateDir + template + "_t_" + layoutId;
    }

    public String getBottomTemplate(int layoutId) {
        return templateDir + template + "_b_" + layoutId;
    }

    public static String resolveTemplate(String name) {
        return templateDir + name;
    }
}
