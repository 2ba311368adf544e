/*
 * Plays MIDI sounds from /sound/<index>.mid with one player per slot, tracking one current sound
 * and one sound started with count 1 under loopingIndex. play and stopAll wait for busy to clear,
 * record the request in shared fields and start a new thread running run. run closes or stops old
 * players and starts the requested one. play, stopAll and run are synchronized on this object, so
 * the worker proceeds only after the caller returns. playerUpdate restarts the current sound when
 * it stops or its device becomes available.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements Runnable, PlayerListener
{  
    /**
     * Sizes both arrays; valid slot indexes are 0 to 19.
     */
    public int slotCount;
    public int[] loopCounts;
    public Player[] players;
    public int requestedIndex;
    public int currentIndex;
    public int loopingIndex;
    public int previousIndex;
    /**
     * 0 means nothing to do, 1 means play requestedIndex, 2 means close the current and looping
     * players first.
     */
    public int pendingAction = 0;
    /**
     * True while run works; playerUpdate ignores events then.
     */
    public boolean busy = false;

    
    public static SoundPlayer create()
    {
        SoundPlayer player = new SoundPlayer();
    	player.loopCounts = new int[player.slotCount];

    	if( player.loopCounts == null){
    		return null;
    	}
    	
    	player.players = new Player[player.slotCount];
    
    	if(player.players == null){
    		return null;
    	}
    		
    	return player;
    }

    public SoundPlayer() 
    {
    	slotCount = 20;
    	loopCounts = null;
       	players = null;
    	requestedIndex = -1;
    	currentIndex = -1;
    	loopingIndex = -1;
    	previousIndex = -1;
    	pendingAction = 0;
    	busy = false;
    }

    /**
     * Ignores a negative index, a repeat of 0, or the slot that is already current. For example
     * play(3, -1) stores -1 as slot 3's count, which setLoopCount takes as endless looping.
     */
    public final synchronized void play(int index, int repeat)
    {
        while (busy) {
			try{
            Thread.sleep(10); // wait
			} catch(Exception e){}
        }
		if( index < 0 || repeat == 0 ){ return; }
        if( index == currentIndex ){ return; }

       
       	requestedIndex = index;
        loopCounts[requestedIndex] = repeat;
        pendingAction = 1;
        new Thread(this).start();
    }

    public final synchronized void stopAll()
    {
         while (busy) {
			try{
            Thread.sleep(10); // wait
			} catch(Exception e){}
        }


        pendingAction = 2;
        new Thread(this).start();
    }

    public final synchronized void run()
    {
        busy = true;
        // A request for a slot that is neither current nor looping becomes a stop-all. For example
        // with current 2, play(5, -1) closes slot 2, then starts slot 5 and makes it current.
        if( requestedIndex != currentIndex && requestedIndex != loopingIndex ){
        	pendingAction = 2;
		}

        busy = true;

        if( pendingAction > 0 ){
            // Reached only when the request matches the current or looping slot.
            if( pendingAction == 1 && currentIndex >= 0 && requestedIndex >= 0 && loopCounts[requestedIndex] != 1 ){
                players[currentIndex].close();
                players[currentIndex] = null;
                previousIndex = currentIndex;
                currentIndex = -1;
            }else if( pendingAction == 1 && loopingIndex >= 0 && requestedIndex >= 0 && loopCounts[requestedIndex] == 1 ){
                	 try
                		{
                			// Stopping keeps the player for a later start; it is closed only if
                			// stop throws.
                			players[loopingIndex].stop(); 
                		}
                		catch( Exception ex )
                		{
                			players[loopingIndex].close();
                			players[loopingIndex] = null;
                		}
                		loopingIndex = -1;
            } else if( pendingAction == 2 )	{
         		if( currentIndex >= 0 )
                    {
                        players[currentIndex].close();
                        players[currentIndex] = null;
                        previousIndex = currentIndex;
                        currentIndex = -1;
                    }

                    if( loopingIndex >= 0 )
                    {
                        players[loopingIndex].close();
                        players[loopingIndex] = null;
                        loopingIndex = -1;
         			}
            }
        }
       if( requestedIndex >= 0 )
        {
            try
            {
                // Closed players are rebuilt from /sound/<index>.mid.
                if ( players[requestedIndex] == null || ( players[requestedIndex].getState() == Player.CLOSED ))
                {
					InputStream is = this.getClass().getResourceAsStream("/sound/"+requestedIndex+".mid");
                    players[requestedIndex] = Manager.createPlayer(is, "audio/midi");
                    players[requestedIndex].realize();
                    players[requestedIndex].addPlayerListener(this);
                    players[requestedIndex].prefetch();
                }
		
		  players[requestedIndex].setLoopCount(loopCounts[requestedIndex]);
                players[requestedIndex].start();
            } catch(Exception e)
            {
                // After a failure a player that was made is discarded and play is asked again, once
                // this worker is no longer busy, which starts another thread with the same request.
                // A player that could not be made at all is not asked for again.
                busy = false;
                if( players[requestedIndex] != null ){
                    players[requestedIndex].close();
                    players[requestedIndex] = null;
                    play(requestedIndex, loopCounts[requestedIndex]);
                }
                return;
            }

            // A count of 1 goes under loopingIndex; any other count becomes current, and the old
            // current is kept in previousIndex.
            if( loopCounts[requestedIndex] == 1 ) {
                loopingIndex = requestedIndex;
            }else{
                previousIndex = currentIndex;
                currentIndex = requestedIndex;
            }

            // Cleared so that a later stopAll only closes players and restarts nothing.
            requestedIndex = -1;
        }

        busy = false;
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
        // Only the current slot is restarted, so a count-1 sound is never replayed here.
        if( busy || currentIndex < 0 )
        {
            return;
        }
		if( player.equals(players[currentIndex]) &&  (event.equals(PlayerListener.DEVICE_AVAILABLE)  || event.equals(PlayerListener.STOPPED) )){
		    // po zastaveni se aktualni zvuk spusti znovu se svym poctem opakovani
           int id = currentIndex;
		   // Cleared first, because play rejects the slot that is already current.
		   currentIndex = -1;
		   play(id, loopCounts[id]);
		}    
    }

}
