/*
 * Holds the tip texts and a priority for each, as two public parallel arrays read by index
 * elsewhere.
 */
package brivomex.updatedata;

public class Tips {

    // Tips shown by the tips dialog; the one with the highest priority comes first
    public static String[] texts = new String[]{
        "The tax marked as default in the Taxes window is already selected when you open a new invoice or estimate. The default tax cannot be deleted.",
        "Choose a Payment Term (Net 10 to Net 90, Due On Receipt) on a new invoice and the Due Date is calculated for you.",
        "Tick \"Get Paid Online (PayPal)\" on an unpaid invoice and enter your PayPal e-mail address: the invoice then carries a link your client can pay with.",
        "An estimate can be turned into an invoice: use the Convert button of the estimate in the Estimates report.",
        "Use the Pay button in the Invoices report to mark an invoice paid, in full or partially. Hover over its Paid column to see the payments.",
        "A new product typed on an invoice or estimate line can be saved to the database, so it is suggested as you type the next time.",
        "Products and clients can be imported from an Excel file, and the Invoices and Products reports can be exported to Excel.",
        "You can e-mail an invoice or estimate with its PDF attached right from the preview window."
    };

    /**
     * priorities[i] belongs to texts[i]. Both arrays hold eight entries and must keep the same
     * length and order, so a new tip needs its priority inserted at the same index. The values
     * fall by ten per entry, 80 for the first tip down to 10 for the last.
     */
    public static int[] priorities = new int[]{80, 70, 60, 50, 40, 30, 20, 10};
}
