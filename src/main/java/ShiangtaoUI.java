/*
 * Shows a form where the user picks one of eleven network entries from a popup. The last five
 * entries are editable custom addresses. The pick and the custom text are kept in a record store.
 * The constructor builds the form, reads saved state, restores the selection and fires the item
 * listener so the text field matches it. On OK, ChangeOperator fills the static Handler pair and
 * idx, write saves them, the store closes and control passes to the MIDlet's Shiangtao method.
 * Exit closes the store and destroys the MIDlet.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ShiangtaoUI implements CommandListener, ItemStateListener{
    
       
    static Browser AppMidlet;
    /**
     * Two-element array set by ChangeOperator; static, so it is shared by every instance and read
     * through the class.
     */
    public static String Handler[];
    Form Frm;
    ChoiceGroup OpChoice;
    TextField TfCustom;
    RecordStore RS;
    Image Logos[];

    String[] CustomAddresses;
    /**
     * idx is the selection that is saved and restored. LastIdx is the popup index before the
     * latest change, so itemStateChanged knows which custom entry's text to store.
     */
    int idx=0,LastIdx=0;

    /**
     * Opens the store, creating it if absent. Returns false on failure, and RS is then left
     * unchanged.
     */
    boolean open()
    {
        try
        {
            RS=RecordStore.openRecordStore("ShiangtaoSave",true);
            return true;
        }
        catch(RecordStoreException RSE)
        {
            return false;
        }
    }

    // Record 1 holds the selected index, records 2-6 hold the custom entries.
    boolean write()
    {
        try
        {
            byte[] b={0};
            b[0]=(byte)idx;
            // Overwrites the records already present: record 1 gets idx as one byte, and record i
            // from 2 on gets CustomAddresses[i-2].
            for(int i=1;i<=RS.getNumRecords();++i)
                if(i==1)
                {
                    RS.setRecord(i,b,0,b.length);
                }
                else
                {
                    b=CustomAddresses[i-2].getBytes();
                    RS.setRecord(i,b,0,b.length);
                }
            System.out.println(RS.getNumRecords());
            // Appends whatever is missing. For an empty store, i starts at 0 and adds b, still the
            // one-byte idx, then i=1..5 adds the five addresses, six records in all. For a store
            // that already has six records, the loop starts at 6 > 5 and adds nothing.
            for(int i=RS.getNumRecords();i<=CustomAddresses.length;++i)
                if(i==0)
                {
                    RS.addRecord(b,0,b.length);
                }
                else
                {
                    b=CustomAddresses[i-1].getBytes();
                    System.out.println("Saving:"+CustomAddresses[i-1]);
                    RS.addRecord(b,0,b.length);
                }
            System.out.println(RS.getNumRecords());
            }
        catch(RecordStoreException RSE)
        {
            RSE.printStackTrace();
            return false;
        }

        return true;
    }

       boolean read()
    {
        try
        {
           idx=0;
            byte[] b;
            // Records are read back in the same layout write() uses. A record that fails to decode
            // leaves its CustomAddresses default in place.
            for(int i=1;i<=RS.getNumRecords();++i)
            {
                b=RS.getRecord(i);
                if(i==1)
                    idx=b[0];
                else
                {
                    try
                    {
                    CustomAddresses[i-2]=new String(b);
                    System.out.println("Loading:"+CustomAddresses[i-2]);
                    }catch(Exception E){}
                }
            }
            System.out.println(RS.getNumRecords());

            return true;
        }
        catch(RecordStoreException RSE)
        {
        RSE.printStackTrace();
            return false;
        }

    }

    void closeRecord()
    {
        try
        {
            if(RS!=null)
            RS.closeRecordStore();
        }catch(RecordStoreException RSE){RSE.printStackTrace();}
    }
    public ShiangtaoUI(MIDlet M)
    {
        AppMidlet=(Browser)M;
        Handler=new String[2];
        CustomAddresses=new String[5];
        // Every custom entry starts with the same default address until read or the user replaces
        // it.
        for(int i=0;i<CustomAddresses.length;++i)CustomAddresses[i]="http://server4.Operamini.Com:80/";
        RS=null;



       
        Command CmdOK = new Command("Ok", Command.OK, 1);
        Command CmdExit = new Command("\u062e\u0631\u0648\u062c", Command.EXIT, 2);
        Frm = new Form("Sample Forum");
        Frm.addCommand(CmdOK);
        Frm.addCommand(CmdExit);
        Frm.setCommandListener(this);
        Frm.setItemStateListener(this);
        Logos=new Image[6];
        String[] Files=new String[]
        {
        "../i.png","3.png","axis.png","isat.png","tsel.png","xl.png"
        };
        // A logo that fails to load stays null; ChoiceGroup.append accepts a null image and shows
        // the text alone.
        for(int i=0;i<Logos.length;++i)
            try {
                Logos[i]=Image.createImage("/logo/"+Files[i]);
            } catch (Exception e) {}

        OpChoice = new ChoiceGroup("\u0627\u062e\u062a\u064a\u0627\u0631 \u0627\u0644\u0634\u0628\u0643\u0629 :", Choice.POPUP);

        // Append order fixes the indices. Entries 0-5 match the fixed cases of ChangeOperator, and
        // 6-10 map to CustomAddresses[0..4].
        OpChoice.append("www.sample-forum.example" , Logos[0]);
        OpChoice.append("\u0625\u062a\u0635\u0627\u0644\u0627\u062a"  , Logos[1]);
        OpChoice.append("\u0625\u062a\u0635\u0627\u0644\u0627\u062a \u062c\u064a\u0644 \u062b\u0627\u0646\u0649" , Logos[2]);
        OpChoice.append("\u0625\u062a\u0635\u0627\u0644\u0627\u062a \u062c\u064a\u0644 \u062b\u0627\u0644\u062b" , Logos[3]);
        OpChoice.append("\u0641\u0648\u062f\u0627\u0641\u0648\u0646" , Logos[4]);
        OpChoice.append("\u0645\u0648\u0628\u064a\u0646\u064a\u0644" , Logos[5]);
        OpChoice.append("sampleforum1" , Logos[0]);
        OpChoice.append("sampleforum2" , Logos[0]);
        OpChoice.append("sampleforum3" , Logos[0]);
        OpChoice.append("sampleforum4" , Logos[0]);
        OpChoice.append("sampleforum5" , Logos[0]);

        // Starts uneditable; itemStateChanged switches it to ANY only while a custom entry is
        // selected.
        TfCustom= new TextField("www.sample-forum.example","",300,TextField.UNEDITABLE);
        Frm.append(OpChoice);
        Frm.append(TfCustom);
        Frm.append("www.sample-forum.example    \u200e   \n Sample Forum\n"+System.getProperty("microedition.http_proxy"));

        Display.getDisplay(AppMidlet).setCurrent(Frm);
        if(open())
        {
            read();
            // A saved value outside 0..10, such as 11 or a negative byte, falls back to entry 0.
            if(idx>=OpChoice.size()||idx<0)idx=0;
            OpChoice.setSelectedIndex(idx, true); 
            // setSelectedIndex by the application does not call the listener, so this call makes
            // itemStateChanged fill TfCustom for the restored entry.
            OpChoice.notifyStateChanged();
        }
    }

    public void ChangeOperator(int Operator) {
        switch (Operator) {
            case 0:
                // Only entry 0 gives Handler[0] and Handler[1] different forms; the other fixed
                // entries use one string for both.
                Handler[0] = "socket://server4.Operamini.Com:80";
                Handler[1] = "http://server4.Operamini.Com:80/";
                break;
            case 1:
                Handler[0] = "http://10.71.131.7:38090";
                Handler[1] = Handler[0];
                break;
            case 2:
                Handler[0] = "http://10.71.131.7:38090";
                Handler[1] = Handler[0];
                break;
            case 3:
                Handler[0] = "http://10.71.249.236";
                Handler[1] = Handler[0];
                break;
            case 4:
                Handler[0] = "http://live.vodafone.com";
                Handler[1] = Handler[0];
                break;
            case 5:
                Handler[0] = "http://10.71.13.24:8002";
                Handler[1] = Handler[0];
                break;
            // Indices 6-10 are the custom entries. Index 8, for example, uses and stores
            // CustomAddresses[2].
            default:
                Handler[0] = TfCustom.getString();
                CustomAddresses[Operator-6]=Handler[0];
                Handler[1] = Handler[0];
                break;
        }
        // This value is what write stores in record 1.
        idx=Operator;
    }

    public void itemStateChanged(Item item)
    {
        if (item instanceof ChoiceGroup)
        {
          ChoiceGroup cg=(ChoiceGroup)item;
          // This local shadows the field idx, so the saved selection is not changed here.
          int idx=cg.getSelectedIndex ();
          // Stores the text of the custom entry being left. For example, moving from 7 to 2 copies
          // the field into CustomAddresses[1], then clears and locks it.
          if(LastIdx>5)CustomAddresses[LastIdx-6]=TfCustom.getString();
          if(idx>5)
          {
              TfCustom.setConstraints(TextField.ANY);
              TfCustom.setString(CustomAddresses[idx-6]);
          }
          else
          {
              TfCustom.setString("");
              TfCustom.setConstraints(TextField.UNEDITABLE);
          }
          LastIdx=idx;
        }
    }
   


    public void commandAction(Command c, Displayable d)
    {
        String label = c.getLabel();
        // Labels are matched by reference against the same literals used to create the commands.
        if (label == "Ok"){
            // Runs before write() so that idx and CustomAddresses hold the confirmed choice when
            // they are saved.
            ChangeOperator(OpChoice.getSelectedIndex());
            // Saving must come before closeRecord, because write needs the open store.
            write();
            closeRecord();
            // Empties the form and drops the logo images before control passes to Shiangtao.
            OpChoice.deleteAll();
            Frm.deleteAll();
            Frm.append("www.sample-forum.example");
            for(int i=0;i<Logos.length;++i)Logos[i]=null;
            AppMidlet.Shiangtao();
        } else if (label == "\u062e\u0631\u0648\u062c") {
            // Closes the store before the MIDlet ends.
            closeRecord();
            AppMidlet.notifyDestroyed();
        }
    }


}
