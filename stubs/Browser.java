/*
 * Stand-in for the MIDlet of the web browser that this chooser is built into; that browser
 * can't be had. It starts the chooser and, when the chooser hands over, shows and prints the
 * handlers the browser would connect through. It connects nowhere.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Browser extends MIDlet {

    protected void startApp() {
        new ShiangtaoUI(this);
    }

    public void Shiangtao() {
        Form Frm = new Form("Browser");
        Frm.append("Socket handler: " + ShiangtaoUI.Handler[0] + "\n");
        Frm.append("HTTP handler: " + ShiangtaoUI.Handler[1] + "\n");
        System.out.println("Handlers: " + ShiangtaoUI.Handler[0] + " " + ShiangtaoUI.Handler[1]);
        Display.getDisplay(this).setCurrent(Frm);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
