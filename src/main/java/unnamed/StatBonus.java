/*
 * Holds one record of up to three item requirements as id and amount pairs, and checks and pays
 * them against the shared inventory. Callers run tally, then meetsRequirements, which reads the
 * static heldAmounts that tally fills, then consume to remove the items.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class StatBonus
{

    StatBonus(DataInputStream recordStream)
    {
        values = new short[6];
        try
        {
            for(byte i = 0; i < values.length; i++)
                values[i] = recordStream.readShort();

        }
        catch(IOException readError)
        {
            readError.printStackTrace();
        }
    }

    /**
     * Records, per requirement, the amount of the first inventory stack whose stats object is the
     * same instance as the required item's; missing items leave 0.
     */
    static void tally(StatBonus costEntry)
    {
        for(byte i = 0; i < heldAmounts.length; i++)
        	heldAmounts[i] = 0;

        for(byte req = 0; req < costEntry.values.length; req += 2)
        {
            Drop requiredItem = Drop.byId(costEntry.values[req]);
            byte slot = 0;
            while(slot < Display.inventory.size()) 
            { 
	    	SaveRecord heldStack = (SaveRecord)Display.inventory.elementAt(slot);
	    	if(requiredItem.stats == heldStack.entry.stats)
			{
		    	heldAmounts[req / 2] = (short)heldStack.amount;
		    break;
			}
                slot++;
            }
        }

    }

    static boolean meetsRequirements(StatBonus costEntry)
    {
        for(byte req = 0; req < costEntry.values.length; req += 2)
            if(heldAmounts[req / 2] < costEntry.values[req + 1])
                return false;

        return true;
    }

    /**
     * Subtracts the required amount from every matching stack, not only the first.
     */
    static void consume(StatBonus costEntry)
    {
        for(byte req = 0; req < costEntry.values.length; req += 2)
        {
            Drop requiredItem = Drop.byId(costEntry.values[req]);
            for(byte slot = 0; slot < Display.inventory.size(); slot++)
            {
                SaveRecord heldStack = (SaveRecord)Display.inventory.elementAt(slot);
                if(requiredItem.stats == heldStack.entry.stats)
                {
                    heldStack.amount -= costEntry.values[req + 1];
                    // After removing an emptied stack the index steps back so the element that
                    // moved into this slot is still checked.
                    if(heldStack.amount <= 0)
                        Display.inventory.removeElementAt(slot--);
                }
            }

        }

    }

    //pairs of item id and required amount
    short values[];
    //held amount per requirement, filled by tally
    static short heldAmounts[] = new short[3];

}
