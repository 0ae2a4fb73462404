package com.ibm.CBNMTree;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * The file chooser that Save IOR to File opens. The listener shows it on the frame itself.
 */
@SuppressWarnings("serial")
public class IORFileChooser extends JFileChooser
{

public IORFileChooser(JFrame frame)
{
   super();
}
}
