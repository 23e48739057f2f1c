/*
 * Builds small nets directly through Net's add and remove methods and checks the exact SMV text
 * that exportSMV writes, as well as the exceptions thrown for unsupported or absent elements. The
 * helpers give every place an empty name, and give every arc the id "source to target", with
 * endpoints written as P or T followed by the node id. Each test starts from the fresh Net in the
 * net field.
 */
package telvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Net net = new Net();

    private String smv() throws Exception
    {
        File f = tmp.newFile();
        net.exportSMV(f.getPath(), false);
        return new String(Files.readAllBytes(f.toPath()));
    }

    private void place(int id, int marking, int capacity) throws Exception
    {
        net.addPlace(new Place(id, "", marking, capacity));
    }

    private void arc(String from, String to, int inscription, int type) throws Exception
    {
        Arc arc = new Arc();
        // The id is also the key in getArcs(), as addAndRemoveNodesAndArcs looks the arc up by
        // this string.
        arc.setAttributeValue("id", from + " to " + to);
        arc.setAttributeValue("source", from);
        arc.setAttributeValue("target", to);
        arc.setInscription(inscription);
        arc.setType(type);
        net.addArc(arc);
    }

    @Test
    public void booleanPlaces() throws Exception
    {
        place(0, 1, 1);
        place(1, 0, 1);
        place(2, 0, 1);
        place(3, 1, 1);
        net.addTransition(new Transition(0, "t"));
        arc("P0", "T0", 1, Arc.NORMAL);
        arc("P1", "T0", 1, Arc.INHIBITOR);
        arc("T0", "P2", 1, Arc.NORMAL);
        arc("P3", "T0", 1, Arc.NORMAL);
        arc("T0", "P3", 1, Arc.NORMAL);
        // Every capacity here is 1, so each place becomes a boolean: the input arc clears P0, the
        // inhibitor requires !P1 and keeps P1, the output arc sets P2, and the self-loop requires
        // and keeps P3.
        assertEquals("MODULE main\nVAR\n  P0 : boolean;\n  P1 : boolean;\n  P2 : boolean;\n  P3 : boolean;\n" +
                     "INIT\n  P0 & !P1 & !P2 & P3\nTRANS\n  T0\nDEFINE\n" +
                     "  T0 := P0 & !next(P0) & !P1 & next(P1) = P1 & !P2 & next(P2) & P3 & next(P3) = P3;\n\n",
                     smv());
    }

    @Test
    public void rangedPlacesWithWeightsAndInhibitor() throws Exception
    {
        place(0, 3, 5);
        place(1, 0, 5);
        place(2, 2, 4);
        place(3, 0, 3);
        place(4, 0, 2);
        net.addTransition(new Transition(0, "t"));
        arc("P0", "T0", 3, Arc.NORMAL);
        arc("T0", "P0", 1, Arc.NORMAL);
        arc("P1", "T0", 2, Arc.NORMAL);
        arc("T0", "P1", 3, Arc.NORMAL);
        arc("P2", "T0", 2, Arc.NORMAL);
        arc("T0", "P2", 2, Arc.NORMAL);
        arc("P3", "T0", 1, Arc.INHIBITOR);
        arc("T0", "P3", 2, Arc.NORMAL);
        // Traced: P0 loses 3 and regains 1, giving P0 >= 3 and P0 - 2; P1 loses 2 and gains 3, a
        // net +1 under capacity 5, giving P1 <= 4; P2's equal weights give only P2 >= 2 and no
        // change; the weight-1 inhibitor gives P3 = 0; P4 has no arcs yet still gets next(P4) =
        // P4.
        assertEquals("MODULE main\nVAR\n  P0 : 0..5;\n  P1 : 0..5;\n  P2 : 0..4;\n  P3 : 0..3;\n  P4 : 0..2;\n" +
                     "INIT\n  P0=3 & P1=0 & P2=2 & P3=0 & P4=0\nTRANS\n  T0\nDEFINE\n" +
                     "  T0 := P0 >= 3 & next(P0) = P0 - 2 & P1 >= 2 & P1 <= 4 & next(P1) = P1 + 1" +
                     " & P2 >= 2 & next(P2) = P2 & P3 = 0 & next(P3) = P3 + 2 & next(P4) = P4;\n\n",
                     smv());
    }

    @Test
    public void addAndRemoveNodesAndArcs() throws Exception
    {
        place(0, 1, 2);
        net.addTransition(new Transition(0, "t"));
        arc("P0", "T0", 1, Arc.NORMAL);
        Arc arc = net.getArcs().get("P0 to T0");
        assertTrue(smv().contains("T0 := P0 >= 1 & next(P0) = P0 - 1;"));

        net.removeArc(arc);
        assertTrue(net.getPlaces().get(0).getOutArcs().isEmpty());
        assertTrue(net.getTransitions().get(0).getInArcs().isEmpty());
        // With no arcs left the transition only keeps the place's value unchanged.
        assertTrue(smv().contains("T0 := next(P0) = P0;"));

        net.removeTransition(0);
        net.removePlace(0);
        assertTrue(net.getInitialMarking().isEmpty());
        // Once everything is removed the net equals a new one, so Net equality compares content.
        assertEquals(new Net(), net);
    }

    @Test
    public void removingANodeRemovesItsArcs() throws Exception
    {
        place(0, 1, 2);
        place(1, 0, 2);
        net.addTransition(new Transition(0, "t"));
        arc("P0", "T0", 1, Arc.NORMAL);
        arc("T0", "P1", 1, Arc.NORMAL);
        net.removePlace(0);
        assertTrue(net.getTransitions().get(0).getInArcs().isEmpty());
        // Only the output arc remains, so with capacity 2 and one token added the guard is P1 <=
        // 1.
        assertTrue(smv().contains("T0 := P1 <= 1 & next(P1) = P1 + 1;"));

        net.removeTransition(0);
        assertTrue(net.getArcs().isEmpty());
        // Place 1 is still found by id after place 0 has been removed.
        assertTrue(net.getPlaces().get(1).getInArcs().isEmpty());
    }

    @Test
    public void pnmlCloneKeepsTheNetsInOrder()
    {
        Pnml pnml = new Pnml();
        Net other = new Net();
        other.addTransition(new Transition(0, "t"));
        pnml.addNet(net);
        pnml.addNet(other);
        assertEquals(pnml, pnml.clone());
    }

    @Test
    public void modelErrors() throws Exception
    {
        // A capacity of 0 is refused as infinite capacity, so place 0 is never added and removing
        // it next also throws.
        assertThrows(InfiniteCapacityNotSupportedException.class, () -> place(0, 0, 0));
        assertThrows(NonExistantPlaceException.class, () -> net.removePlace(0));
        assertThrows(NonExistantTransitionException.class, () -> net.removeTransition(0));
        assertThrows(NonExistantArcException.class, () -> net.removeArc(new Arc()));

        place(0, 0, 1);
        place(1, 0, 1);
        // An arc to an absent transition, or one between two places, is refused, and neither
        // refusal leaves an arc behind.
        assertThrows(NonExistantNodeException.class, () -> arc("P0", "T0", 1, Arc.NORMAL));
        assertThrows(NonExistantNodeException.class, () -> arc("P0", "P1", 1, Arc.NORMAL));
        assertTrue(net.getArcs().isEmpty());
    }
}
