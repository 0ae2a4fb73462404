package com.ibm.CBNMTree;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Example frame that holds an NMTree. Point it at a naming service with
 * -DORBInitRef.NameService=corbaloc::HOST:PORT/NameService.
 */
public class NMTreeExample
{

public static void main(String args[])
{
   JFrame frame = new JFrame("Naming Service");
   frame.getContentPane().add(new JScrollPane(new NMTree(frame)));
   frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
   frame.setSize(400, 500);
   frame.setVisible(true);
}
}
