/*
 * Hands out ids in two ways: a SHA digest of a string folded into a long, and one cached
 * IDSequencer per realm that draws ids from the database in blocks. The sequencers live in a
 * static map guarded by the singleton's lock, so every caller asking for the same realm shares one
 * sequencer and its reserved block.
 */
package net.rim.wica.ag.base.id;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.rim.wica.ag.base.config.ConfigManagerUtil;

/**
 * This class is responsible for creating ids.
 */
public class IDFactory
{
  private static final int DFLT_BLOCK_SIZE = 500;
  private static final int MIN_BLOCK_SIZE = 10;
  private static final int MAX_BLOCK_SIZE = 100000;
  private static final String BLOCK_SIZE = "_block_size";

  private static final IDFactory INSTANCE = new IDFactory();
  /**
   * IDRealm does not override equals or hashCode, so lookups match by identity; this works because
   * realms exist only as the IDRealm constants.
   */
  private static final Map<IDRealm, IDSequencer> SEQUENCERS = new HashMap<IDRealm, IDSequencer>();

  public static IDFactory getInstance()
  {
    return INSTANCE;
  }

  private IDFactory()
  {
  }

  /**
   * Returns a hash code (long) for the specified String. The id is not guaranteed to be unique.
   * <p>
   * 
   * @param seed
   *          The String to use for generating the id.
   * @return A long built from the SHA digest of the seed, or 0 if the seed is null.
   * @throws IDException
   *           If an id value cannot be created.
   */
  public long createHashID(String seed) throws IDException
  {
    // Make sure the input string is not null.
    long hashID = 0;

    if (seed != null)
    {
      try
      {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(seed.getBytes());
        
        byte[] hash = md.digest();
        
        // Use first 8 bytes for id.
        for (int ctr = 0; ctr < 8; ctr++)
        {
          // Packs the digest bytes little-endian: byte 0 becomes the low 8 bits and byte 7 the top
          // 8. The 0xFF mask stops a negative byte such as -1 from sign-extending and setting
          // every higher bit.
          hashID |= (hash[ctr] & 0xFFL) << 8 * ctr;
        }
      }
      catch(NoSuchAlgorithmException e)
      {
        throw new IDException(e);
      }
    }
    return hashID;
  }

  /**
   * Returns the DB-based sequencer for the specified realm, creating it if necessary.
   * 
   * @param idRealm
   *          <code>IDRealm</code> to use for subdividing the pool of ids.
   * @return The <code>IDSequencer</code> for the realm.
   */
  public synchronized IDSequencer createSequenceID(IDRealm idRealm)
  {
    // A null realm falls back to DEFAULT and so shares DEFAULT's sequencer.
    idRealm = (idRealm == null) ? IDRealm.DEFAULT : idRealm;

    IDSequencer sequencer = SEQUENCERS.get(idRealm);

    if (sequencer == null)
    {
      // The config key is the realm name plus _block_size, e.g. message_realm_block_size, read
      // with 500 as the default and 10 to 100000 as the bounds.
      String blockSizeConfigName = idRealm.toString() + BLOCK_SIZE;
      int blockSize = ConfigManagerUtil.getPropertyAsInt(IDFactory.class,
                                                         blockSizeConfigName,
                                                         DFLT_BLOCK_SIZE,
                                                         MIN_BLOCK_SIZE,
                                                         MAX_BLOCK_SIZE);

      sequencer = new IDSequencer(idRealm, blockSize);

      SEQUENCERS.put(idRealm, sequencer);
    }

    return sequencer;
  }
}
