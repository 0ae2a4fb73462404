/*
 * Tests drive the tree's popup actions and GetIdKindDialog against a real naming service. A
 * class-wide setup starts a name server in a child JVM on a free loopback port, waits until it
 * accepts connections, and points ORBInitRef.NameService at it, so trees built by newTree and the
 * test's own root_ context use the same server. Each test binds its own names under root_, builds
 * a fresh tree, runs an action listener on the event thread through perform, answers the modal
 * dialog it opens by searching the showing windows, then checks both the server and the tree's
 * nodes. The server and its root context are shared by all tests, so each test binds names that no
 * other test uses.
 */
package com.ibm.CBNMTree;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * Tests of NMTree and GetIdKindDialog against a JacORB name server on a free loopback port.
 * The tests answer the modal dialogs that the popup actions open.
 */
public class NMTreeTest
{
   private static Process server_;
   private static ORB orb_;
   private static NamingContextExt root_;

   @BeforeClass
   public static void startNameServer() throws Exception
   {
      // The port comes from a socket bound to port 0 and then closed, leaving it for the server to
      // take.
      int port = freePort();
      // OAPort and OAIAddr fix where the server listens, so the corbaloc URL below can name it,
      // and the server gets a new temporary directory for its data.
      server_ = java("-DOAPort=" + port, "-DOAIAddr=localhost",
         "-Djacorb.naming.db_dir=" + Files.createTempDirectory("nsdb"), "org.jacorb.naming.NameServer");
      // Polls for about ten seconds: each failed connect sleeps 100 ms, and once i passes 100 the
      // connect exception is rethrown. A successful connect only shows that the port is open.
      for (int i = 0; ; i++)
      {
         try (Socket s = new Socket("localhost", port)) { break; }
         catch (Exception e) { if (i > 100) throw e; Thread.sleep(100); }
      }
      // This must be set before ORB.init, which reads the system properties; the tree's root
      // factory reads the same property.
      System.setProperty("ORBInitRef.NameService", "corbaloc::localhost:" + port + "/NameService");
      orb_ = ORB.init(new String[0], System.getProperties());
      root_ = NamingContextExtHelper.narrow(orb_.resolve_initial_references("NameService"));
   }

   @AfterClass
   public static void stopNameServer()
   {
      server_.destroy();
   }

   private static int freePort() throws Exception
   {
      try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
   }

   private static Process java(String... args) throws Exception
   {
      // The child uses the test JVM's java binary and class path, so the server and example
      // classes load. Merging stderr into stdout leaves a single stream to read.
      List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
         "-cp", System.getProperty("java.class.path")));
      Collections.addAll(command, args);
      return new ProcessBuilder(command).redirectErrorStream(true).start();
   }

   /** A tree in a frame, as the example builds it. */
   private static NMTree newTree()
   {
      // The frame is given to the tree for its dialogs but is never shown.
      JFrame frame = new JFrame();
      NMTree tree = new NMTree(frame);
      frame.getContentPane().add(new JScrollPane(tree));
      return tree;
   }

   private static NamingNode root(NMTree tree)
   {
      return (NamingNode)tree.getModel().getRoot();
   }

   private static IExtendedNamingNode child(NamingNode node, String name)
   {
      // Returns the first child whose text equals name, such as "x.k", or null when there is none.
      for (Object c : Collections.list(node.children()))
         if (c.toString().equals(name))
            return (IExtendedNamingNode)c;
      return null;
   }

   private static List<String> names(NamingNode node)
   {
      List<String> names = new ArrayList<>();
      for (Object c : Collections.list(node.children()))
         names.add(c.toString());
      // Sorting keeps assertions independent of the order in which the server lists bindings.
      Collections.sort(names);
      return names;
   }

   private static TreePath path(NamingNode node)
   {
      return new TreePath(node.getPath());
   }

   /** Runs a popup action on the event thread, as the menu does. */
   private static CountDownLatch perform(ActionListener action)
   {
      CountDownLatch done = new CountDownLatch(1);
      // The action gets a null event. The latch counts down only after actionPerformed returns,
      // which for a modal dialog is after it closes, so the test thread must answer the dialog
      // before it awaits.
      SwingUtilities.invokeLater(() -> { action.actionPerformed(null); done.countDown(); });
      return done;
   }

   private static void await(CountDownLatch done) throws Exception
   {
      // Fails instead of hanging when the action is still blocked after 20 seconds.
      assertTrue(done.await(20, TimeUnit.SECONDS));
   }

   /** Waits for a showing component of this type. */
   private static <T> T find(Class<T> type) throws Exception
   {
      // Up to 200 scans 50 ms apart, about ten seconds. Only showing windows are searched, so
      // hidden or disposed windows from earlier tests are skipped.
      for (int i = 0; i < 200; i++, Thread.sleep(50))
         for (Window w : Window.getWindows())
         {
            T found = w.isShowing() ? find(type, w) : null;
            if (found != null)
               return found;
         }
      throw new AssertionError("no " + type.getSimpleName() + " shown");
   }

   private static <T> T find(Class<T> type, Component c)
   {
      // Depth first: the component itself is checked before its children, and the first match is
      // returned.
      if (type.isInstance(c))
         return type.cast(c);
      if (c instanceof Container)
         for (Component child : ((Container)c).getComponents())
         {
            T found = find(type, child);
            if (found != null)
               return found;
         }
      return null;
   }

   /** Answers the option pane that is showing, and returns its title and message. */
   private static String answer(int value) throws Exception
   {
      JOptionPane pane = find(JOptionPane.class);
      // The title and message are read before the value is set, because setting the value closes
      // the pane's dialog.
      String text = ((Dialog)SwingUtilities.getWindowAncestor(pane)).getTitle() + ": " + pane.getMessage();
      SwingUtilities.invokeAndWait(() -> pane.setValue(value));
      return text;
   }

   /** Runs a popup action and answers its confirm box. */
   private static void confirm(ActionListener action, int value) throws Exception
   {
      CountDownLatch done = perform(action);
      // answer blocks until the pane appears, so the order perform, answer, await lets the action
      // finish.
      answer(value);
      await(done);
   }

   /** Fills the id and kind of the dialog that is showing, and checks that OK is enabled by the id only. */
   private static GetIdKindDialog fill(String id, String kind) throws Exception
   {
      GetIdKindDialog d = find(GetIdKindDialog.class);
      SwingUtilities.invokeAndWait(() ->
      {
         // OK stays disabled with an empty id, even after a kind is typed, and is enabled once the
         // id is set.
         assertFalse(d.okButton_.isEnabled());
         d.kindField_.setText(kind);
         assertFalse(d.okButton_.isEnabled());
         d.idField_.setText(id);
         assertTrue(d.okButton_.isEnabled());
      });
      return d;
   }

   private static boolean bound(String name) throws Exception
   {
      try
      {
         // Only NotFound counts as unbound; any other exception fails the test.
         root_.resolve_str(name);
         return true;
      }
      catch (NotFound e)
      {
         return false;
      }
   }

   @Test
   public void openTreeShowsRootBindings() throws Exception
   {
      // "open" and "open.obj" differ in kind, so both binds succeed. root_ is bound with bind, not
      // bind_context, so its binding is listed as an object and its node is a leaf.
      root_.bind_new_context(root_.to_name("open"));
      root_.bind(root_.to_name("open.obj"), root_);
      NamingNode root = root(newTree());
      assertTrue(child(root, "open").isNC());
      assertFalse(root.isLeaf() || child(root, "open").isLeaf());
      assertFalse(child(root, "open.obj").isNC());
      assertTrue(child(root, "open.obj").isLeaf());
   }

   @Test
   public void openTreeWithoutNameServiceExitsWithStatus1() throws Exception
   {
      // Nothing listens on a new free port, so the example fails to create its root node and must
      // exit with status 1 and print the message.
      Process p = java("-DORBInitRef.NameService=corbaloc::localhost:" + freePort() + "/NameService",
         "com.ibm.CBNMTree.NMTreeExample");
      // Reading to end of stream before waitFor drains the merged output until the process exits.
      String out = new String(p.getInputStream().readAllBytes());
      assertEquals(1, p.waitFor());
      assertTrue(out, out.contains("Couldn't create Root Node"));
   }

   @Test
   public void expandShowsBindingsAtEveryDepthWithoutDuplicates() throws Exception
   {
      NamingContext expand = root_.bind_new_context(root_.to_name("expand"));
      // "a.b" is one name with id a and kind b; "deep" is bound inside that context to check a
      // second level of expansion.
      expand.bind_new_context(root_.to_name("a.b")).bind_new_context(root_.to_name("deep"));
      expand.bind(root_.to_name("obj"), root_);
      NMTree tree = newTree();
      IExtendedNamingNode node = child(root(tree), "expand");
      // A context bound from the popup before the first expansion is listed once.
      node.add(node.bind_new_context("early"));
      SwingUtilities.invokeAndWait(() -> tree.expandPath(path(node)));
      assertEquals(List.of("a.b", "early", "obj"), names(node));
      IExtendedNamingNode ab = child(node, "a.b");
      SwingUtilities.invokeAndWait(() -> tree.expandPath(path(ab)));
      assertEquals(List.of("deep"), names(ab));
   }

   private static void click(javax.swing.JButton button) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> button.doClick());
   }

   @Test
   public void bindNewContextBindsOnServerAndInTree() throws Exception
   {
      root_.bind_new_context(root_.to_name("bind"));
      NMTree tree = newTree();
      IExtendedNamingNode node = child(root(tree), "bind");
      // The listener is an inner class of NMTree, so it is created through the tree; the path
      // picks the node whose context gets the new binding.
      CountDownLatch done = perform(tree.new bindNewNCActionListener(path(node), tree));
      click(fill("x", "k").okButton_);
      await(done);
      done = perform(tree.new bindNewNCActionListener(path(node), tree));
      // With an empty kind the binding's name is the id alone, "y".
      click(fill("y", "").okButton_);
      await(done);
      // narrow throws unless the resolved object is a naming context.
      NamingContextExtHelper.narrow(root_.resolve_str("bind/x.k"));
      NamingContextExtHelper.narrow(root_.resolve_str("bind/y"));
      assertEquals(List.of("x.k", "y"), names(node));
      assertTrue(child(node, "x.k").isNC());
   }

   @Test
   public void bindNewContextCancelAndNameAlreadyBoundBindNothing() throws Exception
   {
      root_.bind_new_context(root_.to_name("taken"));
      NMTree tree = newTree();
      NamingNode root = root(tree);
      // Recorded to check that neither the cancelled nor the failed bind adds a child.
      int children = root.getChildCount();
      CountDownLatch done = perform(tree.new bindNewNCActionListener(path(root), tree));
      click(fill("cancelled", "").cancelButton_);
      await(done);
      assertFalse(bound("cancelled"));
      done = perform(tree.new bindNewNCActionListener(path(root), tree));
      click(fill("taken", "").okButton_);
      // Binding "taken" again opens an error pane, which must be answered before the action can
      // finish.
      assertTrue(answer(JOptionPane.OK_OPTION).contains("Unable to bind taken"));
      await(done);
      assertEquals(children, root.getChildCount());
   }

   @Test
   public void saveIORWritesTheNodesObject() throws Exception
   {
      root_.bind_new_context(root_.to_name("save")).bind(root_.to_name("obj"), root_);
      NMTree tree = newTree();
      IExtendedNamingNode context = child(root(tree), "save");
      // Filling the children creates the node for "obj", so the loop saves the context's IOR and
      // then the object's.
      context.populateSubNodes(true);
      for (IExtendedNamingNode node : List.of(context, child(context, "obj")))
      {
         // A longer file that is already there is overwritten whole.
         File file = File.createTempFile("ior", ".txt");
         Files.writeString(file.toPath(), "x".repeat(1000));
         CountDownLatch done = perform(tree.new fileSaveIORActionListener(path(node), tree));
         JFileChooser chooser = find(JFileChooser.class);
         SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
         assertTrue(answer(JOptionPane.OK_OPTION).startsWith("IOR Successfully Saved"));
         await(done);
         String ior = Files.readString(file.toPath());
         // The whole file must match, so characters left over from the earlier content would fail
         // it.
         assertTrue(ior, ior.matches("IOR:[0-9A-Fa-f]+"));
         String name = node == context ? "save" : "save/obj";
         // The saved reference must be equivalent to one freshly resolved from the server.
         assertTrue(orb_.string_to_object(ior)._is_equivalent(root_.resolve_str(name)));
      }
   }

   @Test
   public void unbindRemovesTheBindingOnYesOnly() throws Exception
   {
      root_.bind(root_.to_name("unbind.me"), root_);
      NMTree tree = newTree();
      IExtendedNamingNode node = child(root(tree), "unbind.me");
      confirm(tree.new unbindActionListener(path(node), tree), JOptionPane.NO_OPTION);
      assertTrue(bound("unbind.me"));
      // After No, the binding stays on the server and the tree keeps the same node object.
      assertSame(node, child(root(tree), "unbind.me"));
      confirm(tree.new unbindActionListener(path(node), tree), JOptionPane.YES_OPTION);
      assertFalse(bound("unbind.me"));
      assertNull(child(root(tree), "unbind.me"));
   }

   @Test
   public void destroyRemovesTheContextAndAllItsContentsOnYesOnly() throws Exception
   {
      // An inner context and an object sit at both levels, so destroying reaches contexts and
      // objects at two depths.
      NamingContext destroy = root_.bind_new_context(root_.to_name("destroy"));
      NamingContext inner = destroy.bind_new_context(root_.to_name("inner"));
      inner.bind(root_.to_name("obj"), root_);
      destroy.bind(root_.to_name("obj"), root_);
      NMTree tree = newTree();
      IExtendedNamingNode node = child(root(tree), "destroy");
      confirm(tree.new destroyActionListener(path(node), tree), JOptionPane.NO_OPTION);
      assertTrue(bound("destroy/inner/obj") && bound("destroy/obj"));
      confirm(tree.new destroyActionListener(path(node), tree), JOptionPane.YES_OPTION);
      assertFalse(bound("destroy"));
      assertNull(child(root(tree), "destroy"));
      // Both contexts are destroyed on the server, not only unbound.
      for (NamingContext c : List.of(destroy, inner))
      {
         try
         {
            // A call on a destroyed context raises a system exception, which is the expected
            // outcome; if list succeeds the test fails.
            c.list(10, new BindingListHolder(), new BindingIteratorHolder());
            fail("context not destroyed");
         }
         catch (SystemException e)
         {
         }
      }
   }

   @Test
   public void getIdKindDialogMainPrintsIdKindAndValue() throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      // Output is captured here and restored in the finally block even when an assertion fails.
      System.setOut(new PrintStream(out, true));
      try
      {
         // main runs on its own thread because it blocks on each dialog; this thread answers three
         // of them in turn: OK, Cancel, then closing the window.
         Thread main = new Thread(() -> GetIdKindDialog.main(new String[0]));
         main.start();
         click(fill("i", "k").okButton_);
         click(fill("c", "").cancelButton_);
         GetIdKindDialog d = find(GetIdKindDialog.class);
         SwingUtilities.invokeAndWait(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
         // The join is bounded, so a main that never returns leaves the output check to fail.
         main.join(20000);
      }
      finally
      {
         System.setOut(stdout);
      }
      assertEquals(String.join(System.lineSeparator(), "Id: <i>; kind: <k>",
         "Main got id: i\tkind: k", "Dialog value is 0",
         "Main got id: null\tkind: null", "Dialog value is 2",
         "Main got id: null\tkind: null", "Dialog value is -1", ""), out.toString());
   }
}
