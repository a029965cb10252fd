package brivomex.systray;

/**
 * The program's icon in the system tray.
 */
public class SysTray {
}
