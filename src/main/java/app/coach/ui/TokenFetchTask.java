/*
 * Runnable with two jobs chosen by the constructor. Kind 0 calls layoutRows on a CoachDayPage and
 * passes along the force flag. Kind 1 reads an entry from an n1.c_2 owner while holding a lock,
 * gets a result from the owner according to the entry's status code, and then passes that result
 * to the owner's other methods.
 */
package app.coach.ui;

import java.io.IOException;

public final class TokenFetchTask implements Runnable {
    /**
     * The second constructor always sets this to false.
     */
    public final boolean force;

    public final Object owner;
    /**
     * 0 for the page constructor and 1 for the other one. run() treats every value except 0 as the
     * second job.
     */
    public final int kind;

    /**
     * Constructor.
     */
    public TokenFetchTask(CoachDayPage page, boolean force) {
        this.kind = 0;
        this.owner = page;
        this.force = force;
    }

    /**
     * Constructor.
     */
    public TokenFetchTask(n1.c_2 source) {
        this.kind = 1;
        this.owner = source;
        this.force = false;
    }

    @Override
    public void run() {
        switch(this.kind)
        {
            case 0:
            {
                final CoachDayPage page = (CoachDayPage)this.owner;
                page.layoutRows(false, this.force);

                break;
            }
            default:
            {
                final n1.c_2 installations = (n1.c_2)this.owner;
                final boolean force = this.force;

                o1.b currentEntry;

                // Read the stored entry while holding the lock.
                synchronized(n1.c_2.m)
                {
                    final Y0.g_2 app = installations.a;
                    app.a();

                    // The lock is released in finally, so it is released even when the read
                    // throws. A null lock skips the release.
                    final m0.j_2 lock = m0.j_2.c(app.a);

                    try
                    {
                        currentEntry = installations.c.A();
                    }
                    finally
                    {
                        if(lock != null)
                            lock.B();
                    }
                }

                o1.b result;

                try
                {
                    // Status 5 or 3 always goes to i. Any other status stops the run unless force
                    // is set or d.a returns true for the entry, in which case c is called.
                    if((currentEntry.b_2 == 5) || (currentEntry.b_2 == 3))
                    {
                        result = installations.i(currentEntry);
                    }
                    else
                    {
                        if(!force && !installations.d.a(currentEntry))
                            return;

                        result = installations.c(currentEntry);
                    }
                }
                catch(n1.e_2 e)
                {
                    // An n1.e_2 failure is passed to j and ends the run before f and m are called.
                    installations.j(e);

                    return;
                }

                // With a result, f and m are called, and then l when the status is 4. Finally,
                // status 5 goes to j with a new n1.e_2, statuses 1 and 2 go to j with an
                // IOException, and any other status goes to k.
                installations.f(result);
                installations.m(currentEntry, result);

                if(result.b_2 == 4)
                    installations.l(result.a);

                if(result.b_2 == 5)
                    installations.j(new n1.e_2());
                else if((result.b_2 != 2) && (result.b_2 != 1))
                    installations.k(result);
                else
                    installations.j(new IOException(
                            "Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
            }
        }
    }
}
