package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds three pairs of item id and required amount.
 */
final class StatBonus
{

    StatBonus(DataInputStream datainputstream)
    {
        values = new short[6];
        try
        {
            for(byte i = 0; i < values.length; i++)
                values[i] = datainputstream.readShort();

        }
        catch(IOException ioexception)
        {
            // On a read error the remaining values stay 0.
            ioexception.printStackTrace();
        }
    }

    /**
     * Fills heldAmounts with the amount of the first inventory record matching each required item.
     * An item that is not held counts as 0.
     */
    static void tally(StatBonus statbonus)
    {
        for(byte i = 0; i < heldAmounts.length; i++)
        	heldAmounts[i] = 0;

        for(byte req = 0; req < statbonus.values.length; req += 2)
        {
            Drop itemdefinition = Drop.byId(statbonus.values[req]);
            byte slot = 0;
            while(slot < Display.inventory.size()) 
            { 
	    	SaveRecord playeritem = (SaveRecord)Display.inventory.elementAt(slot);
	    	if(itemdefinition.stats == playeritem.entry.stats)
			{
		    	heldAmounts[req / 2] = (short)playeritem.amount;
		    break;
			}
                slot++;
            }
        }

    }

    /**
     * Reads heldAmounts, so tally must run for the same StatBonus first.
     */
    static boolean meetsRequirements(StatBonus statbonus)
    {
        for(byte req = 0; req < statbonus.values.length; req += 2)
            if(heldAmounts[req / 2] < statbonus.values[req + 1])
                return false;

        return true;
    }

    /**
     * Subtracts the required amount from every matching record and removes records that reach zero
     * or less.
     */
    static void consume(StatBonus statbonus)
    {
        for(byte req = 0; req < statbonus.values.length; req += 2)
        {
            Drop itemdefinition = Drop.byId(statbonus.values[req]);
            for(byte slot = 0; slot < Display.inventory.size(); slot++)
            {
                SaveRecord playeritem = (SaveRecord)Display.inventory.elementAt(slot);
                if(itemdefinition.stats == playeritem.entry.stats)
                {
                    playeritem.amount -= statbonus.values[req + 1];
                    if(playeritem.amount <= 0)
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
