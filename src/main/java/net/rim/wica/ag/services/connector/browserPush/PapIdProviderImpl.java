/*
 * Hands out PAP message ids drawn from one shared sequence in the PAPMESSAGE realm. A single
 * instance is created lazily under the class lock, and its sequencer is built once in the private
 * constructor. next turns each sequence number into a decimal string id, so 42 becomes "42".
 */
package net.rim.wica.ag.services.connector.browserPush;

import net.rim.wica.ag.base.pap.PapException;
import net.rim.wica.ag.base.pap.PapIdProvider;
import net.rim.wica.ag.base.pap.PapMessageID;
import net.rim.wica.ag.base.id.IDException;
import net.rim.wica.ag.base.id.IDFactory;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.id.IDSequencer;

/**
 * Provides PAP message ids from the PAPMESSAGE id sequence.
 */
public class PapIdProviderImpl implements PapIdProvider
{
    private static PapIdProviderImpl _self;
    private IDSequencer _idSequencer;

    private PapIdProviderImpl()
    {
        _idSequencer = IDFactory.getInstance().createSequenceID(IDRealm.PAPMESSAGE);
    }

    /**
     * Synchronized so that two first callers cannot each build an instance with its own sequencer.
     */
    public static synchronized PapIdProvider getInstance()
    {
        if (_self == null)
        {
            _self = new PapIdProviderImpl();
        }
        return _self;
    }

    public PapMessageID next() throws PapException
    {
        try
        {
            return new PapMessageIDImpl(_idSequencer.next());
        }
        catch (IDException e)
        {
            // Sequencer failures reach PAP callers only as PapException, with the IDException kept
            // as its cause.
            throw new PapException(e);
        }
    }

    private static class PapMessageIDImpl implements PapMessageID
    {
        String _id;

        PapMessageIDImpl(long id)
        {
            _id = Long.toString(id);
        }

        public String getID()
        {
            return _id;
        }
    }    
}
