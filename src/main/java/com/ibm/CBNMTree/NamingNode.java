package com.ibm.CBNMTree;

import javax.swing.tree.DefaultMutableTreeNode;

import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * A tree node for one binding of a naming context, or for the root context. It holds the bound
 * object, and its text is the binding's stringified name, id or id.kind.
 */
@SuppressWarnings("serial")
public class NamingNode extends DefaultMutableTreeNode
{
   protected org.omg.CORBA.Object object_;
   protected boolean isNC_;
   protected String name_;

public NamingNode(String name, org.omg.CORBA.Object object, boolean isNC)
{
   name_ = name;
   object_ = object;
   isNC_ = isNC;
}

public boolean isNC()
{
   return isNC_;
}

public String toString()
{
   return name_;
}

public boolean isLeaf()
{
   // A context shows as expandable before its children are filled.
   return !isNC_;
}

protected NamingContextExt getContext()
{
   return NamingContextExtHelper.narrow(object_);
}

/**
 * Fill this context's children from its bindings on the server.
 * @param refresh every caller passes true: the bindings are read from the server each time
 * @return true when the children were filled
 */
public boolean populateSubNodes(boolean refresh)
{
   if (!isNC_)
      return false;
   NamingContextExt nc = getContext();
   BindingListHolder bl = new BindingListHolder();
   BindingIteratorHolder bi = new BindingIteratorHolder();
   // Every binding comes through the iterator, in as many batches as the server needs.
   nc.list(0, bl, bi);
   // Children added before, such as by Bind New Context, are listed again by the server.
   removeAllChildren();
   if (bi.value != null)
   {
      while (bi.value.next_n(100, bl))
      {
         for (Binding b : bl.value)
         {
            try
            {
               add(new IExtendedNamingNode(nc.to_string(b.binding_name), nc.resolve(b.binding_name),
                  b.binding_type == BindingType.ncontext));
            }
            catch (Exception e)
            {
               // A name unbound since the list was taken is left out.
            }
         }
      }
      bi.value.destroy();
   }
   return true;
}
}
