/*
 * Shows naming nodes in a JTree and lets the user act on them from a right-click menu. The
 * constructor builds the root through IExtendedNamingNodeRootFactory, fills its children and
 * installs it as the model. More nodes are filled in each time a branch is expanded. createPopup
 * picks a menu by node type. Each menu item gets an inner listener that holds the clicked TreePath
 * and this tree, calls the node's naming operation under a wait cursor, then updates the model or
 * reports the failure in a message dialog. One GetIdKindDialog is created on first use and reused
 * after that.
 */
package com.ibm.CBNMTree;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.omg.CORBA.SystemException;

@SuppressWarnings({"serial", "unused"})
public class NMTree extends JTree {

   protected JFrame  theFrame_;
   protected GetIdKindDialog     theGetIdKindDialog_;

public NMTree(JFrame frame)
{
   // The cast selects JTree's TreeModel constructor, because a bare null would match several JTree
   // constructors; the real model is set at the end of this constructor.
   super((TreeModel)null);
   theFrame_ = frame;
   theGetIdKindDialog_ = null;
   (this.getSelectionModel()).setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
   // Selection changes are not acted on; the popups work from the path under the mouse instead.
   this.addTreeSelectionListener(new TreeSelectionListener()
   { 
      public void valueChanged(TreeSelectionEvent e)
      {
      }
   });
   
   // Both press and release are checked because platforms differ on which of the two events is the
   // popup trigger.
   this.addMouseListener(
      new MouseAdapter ()
       {
          public void mousePressed (MouseEvent me)
          {
             if (me.isPopupTrigger())
             {
                /* Show popup window for right click */
                TreePath path;
                path = getPathForLocation (me.getX(), me.getY());
                // A click on empty space finds no row, so no menu is shown.
                if (path == null)
                   return;
                createPopup(path,me.getPoint());
                path = null;
             }
          }
          public void mouseReleased (MouseEvent me)
          {
             if (me.isPopupTrigger())
               {
                  /* Show popup window for right click */
                  TreePath path;
                  path = getPathForLocation (me.getX(), me.getY());
                  if (path == null)
                     return;
                  createPopup(path,me.getPoint());
                  path = null;
               }
          }
       }
    );

   // Create the root node for this particular tree
   NamingNode theRootNode = null;
   // Any failure here ends the process with status 1, so theRootNode is never null by the time
   // populateSubNodes is called below.
   try
    {      
      IExtendedNamingNodeRootFactory theFactory = new IExtendedNamingNodeRootFactory();
      theRootNode = theFactory.createRoot();
      theFactory = null;
    }
   catch (Exception e) {
       System.err.println("Couldn't create Root Node" + e);
       System.exit(1);
   } // end catch(Exception)

   theRootNode.populateSubNodes(true);

   // DefaultTreeModel needs a TreeNode root, and the casts in the listeners assume every node in
   // it is a NamingNode.
   this.setModel(new DefaultTreeModel (theRootNode));
   theRootNode = null;

   this.addTreeExpansionListener(new TreeExpansionHandler());
}

// Menu for a plain binding: save its IOR, or unbind it from its parent context.
protected void createNameBindingPopup(TreePath path, Point point)
{
   JPopupMenu popup;
   popup = new JPopupMenu();

   /* Add Save IOR Option to Popup Window */
   JMenuItem menuItem;
   menuItem = new JMenuItem("Save IOR to File");
   menuItem.addActionListener (new fileSaveIORActionListener(path,this));
   popup.add(menuItem);  

   // popup.add returns the item it was given, so the listener is attached to the item that is
   // already in the menu.
   menuItem=popup.add(new JMenuItem("Unbind"));
   menuItem.addActionListener(new unbindActionListener(path, this));
   popup.add(menuItem);

   // The menu opens offset from the click, for example a click at (100, 50) opens it at (120, 60).
   popup.show(this,point.x+20, point.y+10);
   popup = null;
   menuItem = null;
}

// Menu for a naming context, in this order: Bind New Context, Save IOR, a separator, then Destroy.
protected void createNamingContextPopup(TreePath path, Point point)
{

   JPopupMenu popup = new JPopupMenu();
      
   JMenuItem DestroyMenu, BindNewNCMenu;
   DestroyMenu     = new JMenuItem("Destroy");
   DestroyMenu.addActionListener(new destroyActionListener(path, this));
   BindNewNCMenu   = new JMenuItem("Bind New Context");
   BindNewNCMenu.addActionListener(new bindNewNCActionListener(path, this));

   JMenuItem SaveIORMenu;
   SaveIORMenu = new JMenuItem("Save IOR to File");
   SaveIORMenu.addActionListener(new fileSaveIORActionListener(path, this));
      
   popup.add(BindNewNCMenu);
   popup.add(SaveIORMenu);
   popup.addSeparator();
   popup.add(DestroyMenu);
   popup.show(this,point.x+20, point.y+10);
   popup = null;
}

protected void createPopup(TreePath path, Point point)
{
   // isNC decides the menu: naming contexts get the context menu, every other node gets the
   // binding menu.
   if (((NamingNode)path.getLastPathComponent()).isNC())
      createNamingContextPopup(path, point);
   else 
      createNameBindingPopup(path, point);
   path = null;
}

protected void finalize()
{
   // The shared dialog exists only if a bind was ever started, hence the null check.
   if (theGetIdKindDialog_ != null)
      theGetIdKindDialog_.dispose();
}

/**
 * Get frame
 * @return javax.swing.JFrame
 */
public JFrame getTheFrame() {
   return theFrame_;
}

/**
 * Get IdKindDialog
 * This is a convenience function which will create an IdKindDialog if one doesn't exist.
 * @return GetIdKindDialog
 */
public GetIdKindDialog getTheIdKindDialog() {
   // Created lazily, parented to the frame and titled for binding. Later calls return the same
   // modal instance, and its OK and Cancel handlers clear its fields between uses.
   if (theGetIdKindDialog_ == null) {
      // create new dialog
      theGetIdKindDialog_ = new GetIdKindDialog(this.getTheFrame(), "Bind New Context");
   }
   return theGetIdKindDialog_;
}

// Fills in a node's children when its branch is expanded; collapsing does nothing.
protected class TreeExpansionHandler implements TreeExpansionListener
{
    public void treeCollapsed(TreeExpansionEvent event)
   {
   }
    public void treeExpanded(TreeExpansionEvent event)
   {
      /* populate new nodes */
      TreePath path = event.getPath();
      // The source is always an NMTree, because this handler is registered only in this class's
      // constructor.
      NMTree theNMTree = (NMTree)event.getSource();
      NamingNode thisNode = (NamingNode) path.getLastPathComponent();
      theNMTree.getTheFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // A true result means children were added, and nodeStructureChanged makes the tree redraw
      // them under the node.
      if (thisNode.populateSubNodes(true))
      {
         /* Populated some nodes, tell treeModel to refresh the tree */
         ((DefaultTreeModel)theNMTree.getModel()).nodeStructureChanged(thisNode);
      }
      theNMTree.getTheFrame().setCursor(Cursor.getDefaultCursor());
      path=null;
      thisNode=null;
      theNMTree=null;
    }
};

// Removes a binding after the user confirms: the name is unbound in the parent naming context
// first, and only then is the node taken out of the model.
protected class unbindActionListener implements ActionListener
{
   private TreePath path_;
   private NMTree theTree_;

   public unbindActionListener(TreePath path, NMTree tree)
   {
      path_ = path;
      theTree_ = tree;
   }

   public void actionPerformed(ActionEvent e)
   {
      IExtendedNamingNode selectedNode = (IExtendedNamingNode)path_.getLastPathComponent();
      // The node's display text is used as the name to unbind from the parent.
      String unbindName = selectedNode.toString();
      IExtendedNamingNode parentNode = (IExtendedNamingNode)selectedNode.getParent();
      switch (JOptionPane.showConfirmDialog(theTree_,
         "Do you want to unbind '" + unbindName + "'?",
         "Confirm Unbind Action", JOptionPane.YES_NO_OPTION))
      {
        // Only YES does anything; NO and closing the confirm box (CLOSED_OPTION) both leave the
        // tree unchanged.
        case (JOptionPane.YES_OPTION):
          try
          { 
//                Perform the unbind in the IExtendedNamingNode class.
               theTree_.getTheFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
               // If this throws, the remove and reload below are skipped, so the node stays
               // visible.
               parentNode.unbind(unbindName);
//               Remove this node from the Tree Model data structure.
               parentNode.remove(selectedNode);
//               Refresh the parent NamingNode.
               ((DefaultTreeModel)theTree_.getModel()).reload(parentNode); 
          }
          catch (SystemException se)
          {
               // SystemException is the CORBA runtime exception; it is caught before the general
               // Exception so that it gets its own title.
               String message = "The unbind action returned an unexpected exception.\n The exception is: " + se.toString();
               JOptionPane.showMessageDialog(theTree_, message, "CORBA Exception -- Unbind Failed", JOptionPane.ERROR_MESSAGE);
               message = null;
          }
          catch (Exception ue)
          {
               String message = "An unexpected exception occurred. The exception is: " + ue.toString();
               JOptionPane.showMessageDialog(theTree_, message, "Unexpected Exception", JOptionPane.ERROR_MESSAGE);
               message = null;
          }
          finally
          {
              /* Reset cursor to be default and return */
              theTree_.getTheFrame().setCursor(Cursor.getDefaultCursor());
          }
          break;
        case (JOptionPane.NO_OPTION):
          break;
      }
      selectedNode = null;
      unbindName = null;
      parentNode = null;
   }
}

// Writes a node's IOR string to a file the user picks. The IOR is fetched before the chooser
// opens, so a failed lookup never asks for a file.
protected class fileSaveIORActionListener implements ActionListener
{
   private TreePath path_;
   private NMTree theTree_;

   public fileSaveIORActionListener(TreePath path, NMTree tree)
   {
      path_ = path;
      theTree_ = tree;
   }

   public void actionPerformed(ActionEvent e)
   {
      String ior = null;
      File selectedFileName = null;
      RandomAccessFile outputFile = null;
      IExtendedNamingNode selectedNode = (IExtendedNamingNode)path_.getLastPathComponent();
	  /* Set Wait Cursor */
   
      try
      {
          theTree_.getTheFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
          // If this throws, the catch shows the error and returns, and the finally block still
          // restores the cursor.
          ior = selectedNode.nodeToIORString();
      }
      catch (Exception ue)
      {
          String message= "Object to String failed. The exception is: " + ue.toString();
          JOptionPane.showMessageDialog(theTree_, message, "Unexpected Exception", JOptionPane.ERROR_MESSAGE);
          message = null;
          // With no IOR there is nothing to save, and writing would empty the chosen file.
          return;
      }
      finally
      {
        /* Reset cursor to be default and return */
        theTree_.getTheFrame().setCursor(Cursor.getDefaultCursor());
      }

      JFileChooser selectDialog;
		selectDialog = new IORFileChooser (theTree_.getTheFrame());
      // Passing null makes JFileChooser start in the user's default directory.
      selectDialog.setCurrentDirectory (null);
      if (selectDialog.showDialog(theTree_.getTheFrame(), "Save IOR to File") ==
		  JFileChooser.APPROVE_OPTION) 
      {
         selectedFileName = selectDialog.getSelectedFile(); 
      }
      // Stays null when the chooser is cancelled or closed, so nothing is written.
      if (selectedFileName != null)
      {
         try 
         {
            outputFile = new RandomAccessFile(selectedFileName, "rw");
            // "rw" keeps an existing file's bytes, so a longer old file would leave its tail.
            outputFile.setLength(0);
            // writeBytes keeps only the low byte of each char, which is enough for an IOR made of
            // ASCII characters.
            outputFile.writeBytes(ior);
            String message = "IOR Successfully saved in file : " + selectedFileName;
            JOptionPane.showMessageDialog(theTree_, message, "IOR Successfully Saved", JOptionPane.INFORMATION_MESSAGE);
          }
          catch (Exception ie)
          {
            String message= "File I/O Error. The exception is: "+ ie.toString();
            JOptionPane.showMessageDialog(theTree_, message, "Unexpected Exception", JOptionPane.ERROR_MESSAGE);
            message = null;
          }
          finally
          {
		  // Close has its own try so that a close failure is reported separately and cannot hide
		  // the result of the write.
		  try {
		     if (outputFile != null) {
		     outputFile.close();
		     outputFile=null;
		     }
		  }
		  catch (Exception e2) {
		     String message= "File I/O Error. The exception is: "+ e2.toString();
		     JOptionPane.showMessageDialog(theTree_, message, "Unexpected Exception", JOptionPane.ERROR_MESSAGE);
                 message=null;
		  } 
          }            
      }
      selectedNode = null;
      ior = null;
      selectedFileName= null;
      outputFile = null;
   }
};

// Destroys a naming context and everything under it after confirmation, then takes its node out of
// the model and reloads the parent.
protected class destroyActionListener implements ActionListener
{
   private TreePath path_;
   private NMTree theTree_;

   public destroyActionListener(TreePath path, NMTree tree)
   {
      path_ = path;
      theTree_ = tree;
   }

   public void actionPerformed(ActionEvent e)
   {
      DefaultMutableTreeNode selectedNode = 
            (DefaultMutableTreeNode)path_.getLastPathComponent();
      // The same node object, cast to reach the naming operations.
      IExtendedNamingNode theNamingNode = (IExtendedNamingNode) selectedNode;
      String unbindName = selectedNode.toString();
      IExtendedNamingNode parentNode = (IExtendedNamingNode)selectedNode.getParent();
      int returnVal= 
         JOptionPane.showConfirmDialog(theTree_,
              "Do you want to destroy Naming Context '" + unbindName + "' and all its contents?",
              "Confirm Destroy Action", 
              JOptionPane.YES_NO_OPTION);
         selectedNode = null;
      switch (returnVal)
      {
        case (JOptionPane.YES_OPTION):
          try
          { 
               theTree_.getTheFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
               // The node is passed itself as the context to destroy. If the call fails, the node
               // stays in the model.
               theNamingNode.destroyNamingContext(theNamingNode);
//               Remove this node from the Tree Model data structure.
               parentNode.remove(theNamingNode);
//               Refresh the parent NamingNode.
               ((DefaultTreeModel)theTree_.getModel()).reload(parentNode); 
          }
          catch (SystemException se)
          {
              String message = "The destroy action returned an unexpected exception.\n The exception is: " + se.toString();
              JOptionPane.showMessageDialog(theTree_, message, "CORBA Exception -- Destroy Failed", JOptionPane.ERROR_MESSAGE);
              message=null;
          }
          catch (Exception ue)
          {
              String message = "An unexpected exception occurred. The exception is: " + ue.toString();
              JOptionPane.showMessageDialog(theTree_, message, "Unexpected Exception", JOptionPane.ERROR_MESSAGE);
              message=null;
          }
          finally
          {
              /* Reset cursor to be default and return */
              theTree_.getTheFrame().setCursor(Cursor.getDefaultCursor());
          }
          break;
        case (JOptionPane.NO_OPTION):
          break;
      }
      selectedNode = null;
      theNamingNode = null;
      parentNode = null;
      returnVal = JOptionPane.YES_OPTION;
   }
};

// Asks for an id and kind, binds a new naming context under the clicked context, and adds the
// returned node as its child.
protected class bindNewNCActionListener implements ActionListener
{
   private TreePath path_;
   private NMTree theTree_;

   public bindNewNCActionListener(TreePath path, NMTree tree)
   {
      path_ = path;
      theTree_ = tree;
   }

   public void actionPerformed(ActionEvent e)
   {
      IExtendedNamingNode theNamingNode = (IExtendedNamingNode)path_.getLastPathComponent();
      String nodeStr = theNamingNode.toString();
  
      // The dialog is shared, so its state comes from this show only: OK stores the fields, and
      // Cancel sets id and kind to null.
      GetIdKindDialog dialog = getTheIdKindDialog();
      String cn; // internal representation of the complete name with id and kind
      // The dialog is modal, so show blocks until OK, Cancel or the close box hides it.
      dialog.show();
      // Only OK binds. Cancel and closed fall to the empty default.
      switch (dialog.getValue())
      {
      case JOptionPane.OK_OPTION:
         // get id, kind and name
         String id   = dialog.getIdValue();
         // On OK the id is non-empty, since the dialog enables OK only while the id field has
         // text; the kind may be empty.
         String kind = dialog.getKindValue();

         // properly format name
         if (kind == null || kind.compareTo("") == 0 )
         {
            // With id "apps" and an empty kind the name is "apps"; with kind "ctx" it becomes
            // "apps.ctx".
            cn = id;
         }
         else
         {
            // kind is not null and not zero length, so add to complete name
            cn = id + "." + kind;
         }
         try
         { 
            // bind name to nameServer as a Naming Context
            theTree_.getTheFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // The child is added only if bind_new_context succeeds; reload then shows it under the
            // clicked context.
            theNamingNode.add( theNamingNode.bind_new_context( cn ) );

            //  Refresh the Naming Node.
            ((DefaultTreeModel)theTree_.getModel()).reload(theNamingNode);
         }
         catch ( Exception ue )
         {
            // The message names both the new name and the target context's label, so the user can
            // tell which bind failed.
            String message = "Unable to bind " + cn + " to " + nodeStr +
                       ". An unexpected exception occurred. The exception is: " + ue.toString();
            JOptionPane.showMessageDialog(theTree_, message, "Unexpected Exception", JOptionPane.ERROR_MESSAGE);
            message=null;
         }
         finally
         {
            /* Reset cursor to be default and return */
            theTree_.getTheFrame().setCursor(Cursor.getDefaultCursor());
            cn = null;
            id = null;
            kind = null;
          }
        default:
      } // end of switch
      theNamingNode = null;
      nodeStr = null;
   } // end of actionPerformed
}; // end of class bindNewNCActionListener
}; // end of class NMTree
