package com.ibm.CBNMTree;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * Creates the root node of an NMTree from the ORB's initial reference NameService, which the
 * system property ORBInitRef.NameService points at the naming service.
 */
public class IExtendedNamingNodeRootFactory
{

public NamingNode createRoot() throws Exception
{
   ORB orb = ORB.init(new String[0], System.getProperties());
   // narrow asks the server for the type, so a missing naming service fails here.
   return new IExtendedNamingNode("NameService",
      NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService")), true);
}
}
