package com.ibm.CBNMTree;

import java.util.Collections;

import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosNaming.NamingContextExt;

/**
 * The node that NMTree holds: a NamingNode with the operations of the popup menus, each done on
 * the naming service.
 */
@SuppressWarnings("serial")
public class IExtendedNamingNode extends NamingNode
{

public IExtendedNamingNode(String name, org.omg.CORBA.Object object, boolean isNC)
{
   super(name, object, isNC);
}

/**
 * Bind a new naming context under name in this node's context.
 * @param name id or id.kind
 * @return the node for the new context
 */
public IExtendedNamingNode bind_new_context(String name) throws Exception
{
   NamingContextExt nc = getContext();
   return new IExtendedNamingNode(name, nc.bind_new_context(nc.to_name(name)), true);
}

public void unbind(String name) throws Exception
{
   NamingContextExt nc = getContext();
   nc.unbind(nc.to_name(name));
}

public String nodeToIORString()
{
   return ((ObjectImpl)object_)._orb().object_to_string(object_);
}

/**
 * Destroy the context of node and all its contents, and unbind its name from its parent.
 */
public void destroyNamingContext(IExtendedNamingNode node) throws Exception
{
   // The children are read from the server, so contents never shown in the tree go too.
   node.populateSubNodes(true);
   for (Object child : Collections.list(node.children()))
   {
      IExtendedNamingNode childNode = (IExtendedNamingNode)child;
      if (childNode.isNC())
         destroyNamingContext(childNode);
      else
         node.unbind(childNode.toString());
   }
   node.getContext().destroy();
   ((IExtendedNamingNode)node.getParent()).unbind(node.toString());
}
}
