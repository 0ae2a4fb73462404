package com.ibm.CBNMTree;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is a simple utility modal dialog that gathers the id and kind 
 * data from a user. The getValue function should be used to determine how the
 * dialog had been dismissed: a value of 2 means that the user clicked Cancel,
 * 0 means that they clicked OK, and -1 means that they closed the window.
 * The contents of the fields are stored when OK is pressed and can then be
 * read with getIdValue and getKindValue.
 */
  @SuppressWarnings("serial")
public class GetIdKindDialog extends JDialog
{

/**
 * Stays -1 until a handler sets it, and the close handler sets -1 again, so each way of hiding the
 * dialog leaves its own code: 0 for OK, 2 for Cancel, -1 for closed.
 */
protected int returnValue = JOptionPane.CLOSED_OPTION;
protected JTextField idField_, kindField_;
protected JButton okButton_, cancelButton_;
/**
 * Mirrors whether okButton_ is enabled, so checkButtons only touches the button when the state
 * flips. It starts false to match the setEnabled(false) at the end of the constructor.
 */
protected boolean okState_ = false;

protected String id_, kind_;


  /**
  * GetIdKindDialog constructor
  * @param parent parent frame
  * @param title title for the dialog frame
  */
  public GetIdKindDialog(Frame parent, String title)
  {
    super(parent, title, true);
    String label = "Please enter the name of the new binding.";
    JLabel idLabel, kindLabel, nameLabel;

    // Set up the GridBag layout manager
    //
      Container c = getContentPane();
      c.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();

      c.setBackground(UIManager.getColor("control"));
      // Create the labels and add them to the panel
      //
      gbc.gridx = 0;
      // Column 0 fills rows 0 to 3 in order: the prompt, the Id label, the Kind label, then
      // Cancel.
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.insets = new Insets(2,2,2,2);
      gbc.anchor = GridBagConstraints.EAST;
      c.add(nameLabel = new JLabel(label, SwingConstants.CENTER), gbc);
      c.add(idLabel = new JLabel("Id (required):", SwingConstants.RIGHT), gbc);
      idLabel.setDisplayedMnemonic('i');
      c.add(kindLabel = new JLabel("Kind (optional):", SwingConstants.RIGHT), gbc);
      kindLabel.setDisplayedMnemonic('k');

      c.add(cancelButton_ = new JButton("Cancel"), gbc);
      cancelButton_.setMnemonic('l');

      // Create the Text Fields and add them to the Panel
      //
      gbc.gridx = 1;
      // Column 1 starts at row 1 so the id field lines up with its label. The kind field and OK
      // then take rows 2 and 3, which puts OK beside Cancel.
      gbc.gridy = 1;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.CENTER;
      c.add(idField_ = new JTextField(35), gbc);
      idField_.setFocusAccelerator('i');
      gbc.gridx = 1;
      gbc.gridy = GridBagConstraints.RELATIVE;
      c.add(kindField_ = new JTextField(35), gbc);
      kindField_.setFocusAccelerator('k');
      gbc.weightx = 0.0;
      gbc.fill = GridBagConstraints.NONE;

      c.add(okButton_ = new JButton("OK"), gbc);
      okButton_.setMnemonic('o');

      // Configure the window action handlers
      //
      cancelButton_.addActionListener(
          new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                // Clearing the fields fires removeUpdate, which already disables OK through
                // checkButtons. id_ and kind_ are nulled so a cancelled session returns no values.
                idField_.setText("");
                id_ = null;
                kindField_.setText("");
                kind_ = null;
                returnValue = JOptionPane.CANCEL_OPTION;
                okButton_.setEnabled(false);
	        setVisible(false);
              }
            });

      idField_.addActionListener(
          new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                // Enter in the id field only moves focus and never confirms the dialog.
                kindField_.requestFocus();
              }
            });

      kindField_.addActionListener(
          new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                // Enter in the kind field moves focus to OK without pressing it.
                okButton_.requestFocus();
              }
            });

      this.pack();
      addWindowListener(
          new WindowAdapter() {
              public void windowClosing(WindowEvent e) {
	        // Closing leaves the fields, id_ and kind_ as they were, so the getters may still
	        // return values from an earlier OK.
	        returnValue = JOptionPane.CLOSED_OPTION;
	        setVisible(false);
              }
              public void windowOpened(WindowEvent e) {
                /* Give the id field the focus when the window opens */
                 idField_.requestFocus();
              }
            });

      okButton_.addActionListener(
          new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                // Set before the dialog hides, so getValue already reads 0 when the modal show
                // returns.
                returnValue = JOptionPane.OK_OPTION;
                okPressed();
                setVisible(false);
              }
            });

     // make idField_ and kindField_ DocumentListeners so that we will enable okButton_ when
     // idField_ has some data
     //
     DocumentListener dl = new DocumentListener() {
	// Attribute changes don't alter the text, so only inserts and removals recheck the id.
	public void changedUpdate(DocumentEvent event) { }
	public void insertUpdate(DocumentEvent event) { checkButtons(); }
	public void removeUpdate(DocumentEvent event) { checkButtons(); }
     };
        idField_.getDocument().addDocumentListener( dl );
        // The kind field shares the listener, but checkButtons only reads the id text, so the kind
        // never affects OK.
        kindField_.getDocument().addDocumentListener( dl );

     okButton_.setEnabled(false);
  }

  public void checkButtons()
  { // Enable OK if there's something in the ID field, disable otherwise
    // Any non-empty text counts, including text that is only spaces.
    boolean state = ! idField_.getText().equals("");
    if (state != okState_) {
      okButton_.setEnabled(state);
      okState_ = state;
    }
  }

  /**
  * Get the Id value
  * Note: this should only be called after the dialog has returned, and the user
  * had pressed OK.  You can use the getValue function and compare it to 
  * 0 to ensure this condition is met.
  * @return String found in the Id field of the dialog
  */
  public String getIdValue() {
    return id_;
   }

  /**
  * Get the kind value
  * Note: this should only be called after the dialog has returned, and the user
  * had pressed OK.  You can use the getValue function and compare it to 
  * 0 to ensure this condition is met.
  * @return String found in the Kind field of the dialog
  */
  public String getKindValue() {
    return kind_;
   }

  /**
  * Get the return value for the dialog
  * @return int value that indicates dialog action
  */
  public int getValue() {
    return returnValue;
   }


  /**
  * Test for getIdKindDialog.  
  */
    public static void main(String args[]) {
      JFrame frame = new JFrame("Test GetIdKindDialog");
      frame.setSize(300, 100);
      frame.addWindowListener
     (new WindowAdapter() { public void windowClosing(WindowEvent e) { System.exit(0); } } );
      frame.setVisible(true);
      GetIdKindDialog d = new GetIdKindDialog(frame, "Bind New Context");

      // This blocks until the dialog hides, because it is modal. The same instance is shown three
      // times in a row.
      d.setVisible();
      System.out.println("Main got id: " + d.getIdValue() +"\t" +
                         "kind: " + d.getKindValue());
      System.out.println("Dialog value is " + d.getValue());
      d.setVisible();
      System.out.println("Main got id: " + d.getIdValue() +"\t" +
                         "kind: " + d.getKindValue());
      System.out.println("Dialog value is " + d.getValue());
      d.setVisible();
      System.out.println("Main got id: " + d.getIdValue() +"\t" +
                         "kind: " + d.getKindValue());
      System.out.println("Dialog value is " + d.getValue());
      d.dispose();
    }

  public void okPressed()
  {
    // Values are captured before the fields are cleared. Clearing fires the document listener and
    // disables OK for the next session.
    id_ = idField_.getText();
    kind_ = kindField_.getText();
    idField_.setText("");
    kindField_.setText("");
    System.out.println("Id: <"+ id_ +">; kind: <"+ kind_ +">");
  }

  public void setVisible()
  {
      // Focus is requested before the dialog is shown. The windowOpened handler also gives the id
      // field focus on the first opening.
      idField_.requestFocus();

      // The dialog is modal, so this returns only after a handler calls setVisible(false).
      super.show();
  }

}
