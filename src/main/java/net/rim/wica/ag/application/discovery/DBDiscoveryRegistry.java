/*
 * Stores application descriptors in relational tables through JDBC and answers lookups and
 * searches over them. publishApp and deleteApp each take a connection from JdbcManager, turn
 * auto-commit off, run the private store and delete helpers on that one connection, and then
 * commit or roll back; reads use connections of their own. Each descriptor is one REGISTRY_APP row
 * plus keyword, locale and dependency rows keyed by URI and version, and URIs are compared in
 * lower case throughout. Search queries are assembled from the string fragments below, and the
 * shared loadDeploymentDescriptors turns any result set into descriptors. All public methods are
 * synchronized on the instance.
 */
package net.rim.wica.ag.application.discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import net.rim.wica.ag.application.discovery.util.SqlQueryStatement;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.util.Constants;

class DBDiscoveryRegistry implements DiscoveryRegistry
{
    private static final String MISSING_URI_ERROR_MSG                         = "Missing application URI: ";
    private static final String MISSING_DD_PARAMETERS                         = "Missing DeploymentDescriptor parameters";
    private static final String PUBLISH_VERSION_ERROR                         = "Application version is not greater than application in registry.";

    /**
     * Bit flags packed into the IS_ENDORSED column; loadDeploymentDescriptors tests each bit with
     * & to read them back, so the two masks must stay distinct powers of two.
     */
    private static final byte   MASK_IS_ENDORSED                              = 1;
    private static final byte   MASK_IS_MULTI_DOMAIN                          = 2;

    // Statements for modifying the registry
    private static final String CREATE_APP                                    = "insert into REGISTRY_APP(URI, VERSION, NAME, BUNDLE_URL, APP_DESC, VENDOR, SIZE, TYPE, FOLDER, DEDICATED_URL, INSTALL_NOTIFY_URL, IS_ENDORSED, APP_TYPE) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * The three detail inserts carry the owning application's URI and version, which ties every
     * detail row to one published version.
     */
    private static final String ADD_KEYWORD                                   = "insert into REGISTRY_APP_KEYWORD(URI, VERSION, KEYWORD) values (?,?,?)";
    private static final String ADD_LOCALE                                    = "insert into REGISTRY_APP_LOCALE(URI, VERSION, LOCALE) values (?,?,?)";
    private static final String ADD_DEPENDENCY                                = "insert into REGISTRY_APP_DEPEND(URI, VERSION, NAME, TYPE, DEPVER) values (?,?,?,?,?)";

    /**
     * Deletes compare lower(URI) with a lower-cased argument, so they remove rows of every version
     * of the URI whatever case it was stored in.
     */
    private static final String DELETE_APP                                    = "delete from REGISTRY_APP where lower(URI) = ?";
    private static final String DELETE_KEYWORDS                               = "delete from REGISTRY_APP_KEYWORD where lower(URI) = ?";
    private static final String DELETE_LOCALES                                = "delete from REGISTRY_APP_LOCALE where lower(URI) = ?";
    private static final String DELETE_DEPENDENCY                             = "delete from REGISTRY_APP_DEPEND where lower(URI) = ?";

    // Statements for querying the registry
    private static final String REGISTRY_TABLE                                = "REGISTRY_APP ra";
    private static final String KEYWORDS_TABLE                                = "REGISTRY_APP_KEYWORD rak";
    private static final String LOCALES_TABLE                                 = "REGISTRY_APP_LOCALE ral";

    /**
     * These join conditions and the pattern fragments use the aliases ra, rak and ral declared in
     * the table fragments above, so renaming an alias means changing both places.
     */
    private static final String JOIN_KEYWORDS_CONDITION                       = "ra.URI = rak.URI and ra.VERSION = rak.VERSION";
    private static final String JOIN_LOCALES_CONDITION                        = "ra.URI = ral.URI and ra.VERSION = ral.VERSION";

    private static final String LOCALE_PATTERN                                = "ral.LOCALE=?";

    /**
     * The {escape '!'} clause makes ! the LIKE escape character, which matches the !_ that
     * getSqlPattern inserts, so an underscore in a search term is literal and not a one-character
     * wildcard.
     */
    private static final String KEYWORD_PATTERN                               = "(lower(rak.KEYWORD) like ? {escape '!'})";
    private static final String URI_PATTERN                                   = "(lower(ra.URI) like ? {escape '!'})";
    private static final String NAME_PATTERN                                  = "(lower(ra.NAME) like ? {escape '!'})";
    private static final String APP_TYPE                                      = "ra.APP_TYPE=?";

    // Statements for data retrieval
    private static final String GET_APP_BY_URI                                = "select * from REGISTRY_APP where lower(URI) = ? ";

    /**
     * Detail lookups match the URI case-insensitively but the version exactly.
     */
    private static final String GET_KEYWORDS                                  = "select KEYWORD from REGISTRY_APP_KEYWORD where lower(URI) = ? and VERSION = ?";

    private static final String GET_LOCALES                                   = "select LOCALE from REGISTRY_APP_LOCALE where lower(URI) = ? and VERSION = ?";

    private static final String GET_DEPENDENCIES                              = "select name, type, depver from REGISTRY_APP_DEPEND where lower(URI) = ? and VERSION = ?";

    /**
     * Does nothing, though DiscoveryFactory still calls it after construction.
     */
    public synchronized void init() throws DiscoveryException
    {
    }

    @Override
    public synchronized void publishApp( ApplicationDescriptor ad, String appType ) throws DiscoveryException
    {
        // A null descriptor, or one whose isValid returns false, fails before any connection is
        // taken.
        if( ad == null || !ad.isValid() )
        {
            throw new DiscoveryException( MISSING_DD_PARAMETERS );
        }

        Connection connection = null;
        // Boxed so the finally block can tell whether the original auto-commit setting was ever
        // read; it stays null if getConnection or getAutoCommit throws.
        Boolean autoCommit = null;

        try
        {
            connection = getConnection();
            autoCommit = connection.getAutoCommit();
            // With auto-commit off, the optional delete and the whole store sequence form one
            // transaction that is committed at the end.
            connection.setAutoCommit( false );

            String uri = ad.getAppURI();
            // An already registered application may only be replaced by a later version
            ApplicationDescriptor existingApplication = getApp( uri );
            if( existingApplication != null )
            {
                String existingVersion = existingApplication.getAppVersion();
                String newVersion = ad.getAppVersion();
                // For a URI that is already registered, only a version that isLaterVersion accepts
                // over the stored one may be published; an equal or older version throws before
                // anything is deleted.
                if( !ApplicationVersion.isLaterVersion( existingVersion, newVersion ) )
                {
                    throw new DiscoveryException( PUBLISH_VERSION_ERROR );
                }
                // Replacing removes every stored row for the URI before the new rows are inserted
                // on the same connection.
                deleteApplication( uri, connection );
            }
            // The type is written into the descriptor so that storeApplication can map it to the
            // numeric APP_TYPE code.
            ad.setAppType( appType );
            storeApplication( ad, connection );

            connection.commit();
        }
        catch( SQLException e )
        {
            try
            {
                if( connection != null )
                {
                    // Failures during rollback are swallowed, so the original SQL error is the one
                    // that reaches the caller.
                    connection.rollback();
                }
            }
            catch( SQLException se )
            {
            }
            throw new DiscoveryException( e );
        }
        catch( AGException e )
        {
            try
            {
                if( connection != null )
                {
                    connection.rollback();
                }
            }
            catch( SQLException se )
            {
            }
            throw new DiscoveryException( e );
        }
        catch( DiscoveryException e )
        {
            try
            {
                if( connection != null )
                {
                    connection.rollback();
                }
            }
            catch( SQLException se )
            {
            }
            throw e;
        }
        finally
        {
            // The auto-commit mode read at the start is put back only if it was actually read.
            if( autoCommit != null )
            {
                try
                {
                    connection.setAutoCommit( autoCommit );
                }
                catch( SQLException e )
                {
                }
            }
            closeConnection( connection );
        }
    }

    private void storeApplication( ApplicationDescriptor ad, Connection connection ) throws SQLException, DiscoveryException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = connection.prepareStatement( CREATE_APP );
            // Example: a descriptor that is endorsed but not multi-domain gives 1 | 0 = 1; one
            // that is both gives 1 | 2 = 3.
            int ddFlags = (ad.isEndorsed() ? MASK_IS_ENDORSED : 0) | (ad.isMultiDomain() ? MASK_IS_MULTI_DOMAIN : 0);

            stmt.setString( 1, ad.getAppURI() );
            stmt.setString( 2, ad.getAppVersion() );
            stmt.setString( 3, ad.getAppName() );
            stmt.setString( 4, ad.getBundleURL() );
            // Optional text fields are stored as empty strings in place of null, while URI,
            // version, name and bundle URL go in unchanged.
            stmt.setString( 5, ad.getAppDescription() == null ? "" : ad.getAppDescription() );
            stmt.setString( 6, ad.getVendor() == null ? "" : ad.getVendor() );
            stmt.setString( 7, ad.getSize() == null ? "" : ad.getSize() );
            stmt.setString( 8, ad.getType() == null ? "" : ad.getType() );
            stmt.setString( 9, ad.getFolder() == null ? "" : ad.getFolder() );
            stmt.setString( 10, ad.getDedicatedAGURL() == null ? "" : ad.getDedicatedAGURL() );
            stmt.setString( 11, ad.getInstallNotifyURL() == null ? "" : ad.getInstallNotifyURL() );
            stmt.setInt( 12, ddFlags );
            // Column 13 holds the numeric code from Constants.getApplicationTypeCode, and
            // loadDeploymentDescriptors maps it back with getApplicationType.
            stmt.setInt( 13, Constants.getApplicationTypeCode( ad.getAppType() ) );

            // Store the application into the registry.
            stmt.executeUpdate();

            // Detail rows are written after the main row, all on the caller's connection, so they
            // share its transaction.
            storeKeywords( ad, connection );
            storeLocales( ad, connection );
            storeDependencies( ad, connection );
        }
        finally
        {
            closeStatement( stmt );
        }
    }

    /**
     * Inserts one REGISTRY_APP_KEYWORD row per keyword, preparing a fresh statement for each; a
     * null array stores nothing.
     */
    private void storeKeywords( ApplicationDescriptor ad, Connection connection ) throws SQLException
    {
        String uri = ad.getAppURI();
        String version = ad.getAppVersion();
        String[] keywords = ad.getKeywords();

        if( keywords != null )
        {
            // Null, empty and bare "*" keywords are skipped, so {"game", "", "*"} stores only
            // "game".
            for( int i = 0 ; i < keywords.length ; i++ )
            {
                // Make sure the keyword is not empty
                if( keywords[ i ] != null && keywords[ i ].length() > 0 && !"*".equals( keywords[ i ] ) )
                {
                    PreparedStatement stmt = null;
                    try
                    {
                        // A real keyword!
                        stmt = connection.prepareStatement( ADD_KEYWORD );
                        stmt.setString( 1, uri );
                        stmt.setString( 2, version );
                        stmt.setString( 3, keywords[ i ] );

                        stmt.executeUpdate();
                    }
                    finally
                    {
                        closeStatement( stmt );
                    }
                }
            }
        }
    }

    /**
     * Follows the same loop as storeKeywords, but at least one non-empty locale must be stored or
     * the publish fails with MISSING_DD_PARAMETERS.
     */
    private void storeLocales( ApplicationDescriptor ad, Connection connection ) throws SQLException, DiscoveryException
    {
        String uri = ad.getAppURI();
        String version = ad.getAppVersion();
        String[] locales = ad.getLanguages();

        // Counts actual inserts, so an array holding only null or empty entries is treated like a
        // null array.
        int localesStored = 0;

        if( locales != null )
        {
            for( int i = 0 ; i < locales.length ; i++ )
            {
                // Make sure the locale is not empty
                if( locales[ i ] != null && locales[ i ].length() > 0 )
                {
                    PreparedStatement stmt = null;
                    try
                    {
                        stmt = connection.prepareStatement( ADD_LOCALE );
                        stmt.setString( 1, uri );
                        stmt.setString( 2, version );
                        stmt.setString( 3, locales[ i ] );

                        stmt.executeUpdate();

                        localesStored++;
                    }
                    finally
                    {
                        closeStatement( stmt );
                    }
                }
            }
        }

        if( localesStored == 0 )
        {
            // There is no supported locale, so we fail the publish
            throw new DiscoveryException( MISSING_DD_PARAMETERS );
        }
    }

    /**
     * Stores only dependencies whose isValid holds, recording name, numeric type and dependency
     * version; null or invalid entries are dropped without an error.
     */
    private void storeDependencies( ApplicationDescriptor ad, Connection connection ) throws SQLException
    {
        String uri = ad.getAppURI();
        String version = ad.getAppVersion();
        Dependency[] dependencies = ad.getDependencies();

        if( dependencies != null )
        {
            for( int i = 0 ; i < dependencies.length ; i++ )
            {
                // Make sure the dependency is valid
                if( dependencies[ i ] != null && dependencies[ i ].isValid() )
                {
                    PreparedStatement stmt = null;
                    try
                    {
                        // A valid dependency!
                        stmt = connection.prepareStatement( ADD_DEPENDENCY );
                        stmt.setString( 1, uri );
                        stmt.setString( 2, version );
                        stmt.setString( 3, dependencies[ i ].getName() );
                        stmt.setInt( 4, dependencies[ i ].getType() );
                        stmt.setString( 5, dependencies[ i ].getVersion() );

                        stmt.executeUpdate();
                    }
                    finally
                    {
                        closeStatement( stmt );
                    }
                }
            }
        }
    }

    @Override
    public synchronized void deleteApp( String uri ) throws DiscoveryException
    {
        // A null or empty URI is rejected, and the message then ends in "null" or in nothing.
        if( uri == null || uri.length() <= 0 )
        {
            throw new DiscoveryException( MISSING_URI_ERROR_MSG + uri );
        }

        Connection connection = null;
        Boolean autoCommit = null;

        try
        {
            connection = getConnection();
            autoCommit = connection.getAutoCommit();
            connection.setAutoCommit( false );

            // The four deletes run in one transaction and commit together; a URI that is not
            // registered matches no rows, and the statements still run as usual.
            deleteApplication( uri, connection );

            connection.commit();
        }
        catch( SQLException e )
        {
            try
            {
                if( connection != null )
                {
                    connection.rollback();
                }
            }
            catch( SQLException se )
            {
            }
            throw new DiscoveryException( e );
        }
        catch( AGException e )
        {
            try
            {
                if( connection != null )
                {
                    connection.rollback();
                }
            }
            catch( SQLException se )
            {
            }
            throw new DiscoveryException( e );
        }
        finally
        {
            if( autoCommit != null )
            {
                try
                {
                    connection.setAutoCommit( autoCommit );
                }
                catch( SQLException e )
                {
                }
            }
            closeConnection( connection );
        }
    }

    /**
     * Removes the keyword, locale and dependency rows first and the REGISTRY_APP row last, each
     * matched by lower-cased URI, so every version of the application goes. All four statements
     * are prepared before any of them runs.
     */
    private void deleteApplication( String uri, Connection connection ) throws SQLException
    {
        PreparedStatement deleteKeywordsStmt = null;
        PreparedStatement deleteLocalesStmt = null;
        PreparedStatement deleteDependencyStmt = null;
        PreparedStatement deleteAppStmt = null;

        try
        {
            deleteKeywordsStmt = connection.prepareStatement( DELETE_KEYWORDS );
            deleteLocalesStmt = connection.prepareStatement( DELETE_LOCALES );
            deleteDependencyStmt = connection.prepareStatement( DELETE_DEPENDENCY );
            deleteAppStmt = connection.prepareStatement( DELETE_APP );

            deleteKeywordsStmt.setString( 1, uri.toLowerCase() );
            deleteLocalesStmt.setString( 1, uri.toLowerCase() );
            deleteDependencyStmt.setString( 1, uri.toLowerCase() );
            deleteAppStmt.setString( 1, uri.toLowerCase() );

            deleteKeywordsStmt.execute();
            deleteLocalesStmt.execute();
            deleteDependencyStmt.execute();
            deleteAppStmt.execute();
        }
        finally
        {
            closeStatement( deleteKeywordsStmt );
            closeStatement( deleteLocalesStmt );
            closeStatement( deleteDependencyStmt );
            closeStatement( deleteAppStmt );
        }
    }

    @Override
    public synchronized List<ApplicationDescriptor> findApps( String uriPattern, String namePattern, String[] keywords, String[] locales, String appType )
        throws DiscoveryException
    {
        Connection connection = null;
        ResultSet rs = null;

        List<ApplicationDescriptor> ads;
        try
        {
            // The type name is turned into its numeric code before the query is built; a negative
            // code leaves the type unfiltered.
            SqlQueryStatement sqlQueryStatement = getFindAppsSqlQueryStatement( uriPattern, namePattern, keywords, locales, Constants
                .getApplicationTypeCode( appType ) );
            connection = getConnection();
            // The built query runs on this connection, while loadDeploymentDescriptors fetches the
            // detail rows through connections of its own.
            rs = sqlQueryStatement.execute( connection );
            ads = loadDeploymentDescriptors( rs );
        }
        catch( SQLException e )
        {
            throw new DiscoveryException( e );
        }
        catch( AGException e )
        {
            throw new DiscoveryException( e );
        }
        finally
        {
            closeConnection( connection );
            closeResultSet( rs );
        }
        return ads;
    }

    /**
     * Builds the search from REGISTRY_TABLE, a LIKE condition for each non-blank URI or name
     * pattern, an APP_TYPE equality for a non-negative code, and joins to the keyword or locale
     * tables only when values remain after normalize. With blank patterns, no keywords, no locales
     * and a negative type, REGISTRY_APP is the only table and there are no conditions.
     */
    private SqlQueryStatement getFindAppsSqlQueryStatement( String uriPattern, String namePattern, String[] keywordPatterns, String[] locales, int appType )
    {

        SqlQueryStatement sqlQueryStatement = new SqlQueryStatement();
        sqlQueryStatement.addTable( REGISTRY_TABLE );

        // Trimming first means a pattern made only of spaces counts as absent and adds no
        // condition.
        uriPattern = normalize( uriPattern );
        namePattern = normalize( namePattern );
        keywordPatterns = normalize( keywordPatterns );
        locales = normalize( locales );

        if( uriPattern != null && uriPattern.length() > 0 )
        {
            sqlQueryStatement.addCondition( URI_PATTERN, getSqlPattern( uriPattern ) );
        }

        if( namePattern != null && namePattern.length() > 0 )
        {
            sqlQueryStatement.addCondition( NAME_PATTERN, getSqlPattern( namePattern ) );
        }
        if( appType >= 0 )
        {
            sqlQueryStatement.addCondition( APP_TYPE, appType );
        }

        if( keywordPatterns != null && keywordPatterns.length > 0 )
        {
            sqlQueryStatement.addTable( KEYWORDS_TABLE );
            // Joining the keyword table gives one row per matching keyword, so one application can
            // appear several times in the result; the locale join does the same.
            sqlQueryStatement.addCondition( JOIN_KEYWORDS_CONDITION );

            List<String> keywordSqlPatterns = new LinkedList<String>();
            for( int i = 0 ; i < keywordPatterns.length ; i++ )
            {
                if( keywordPatterns[ i ] != null && keywordPatterns[ i ].length() > 0 )
                {
                    keywordSqlPatterns.add( getSqlPattern( keywordPatterns[ i ] ) );
                }
            }
            // Each keyword becomes its own %...% pattern, and the list is handed to
            // addChoiceCondition with KEYWORD_PATTERN as the template.
            sqlQueryStatement.addChoiceCondition( KEYWORD_PATTERN, keywordSqlPatterns );
        }

        if( locales != null && locales.length > 0 )
        {
            sqlQueryStatement.addTable( LOCALES_TABLE );
            sqlQueryStatement.addCondition( JOIN_LOCALES_CONDITION );

            // Locales are passed as given after trimming and compared with = rather than LIKE, so
            // they must match stored values exactly, including case.
            sqlQueryStatement.addChoiceCondition( LOCALE_PATTERN, locales );
        }

        return sqlQueryStatement;
    }

    @Override
    public synchronized ApplicationDescriptor getApp( String uri ) throws DiscoveryException
    {
        ApplicationDescriptor ad = null;
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {

            if( uri == null || uri.length() <= 0 )
            {
                throw new DiscoveryException( MISSING_URI_ERROR_MSG + uri );
            }

            // Get a connection to the database
            connection = getConnection();
            pstmt = connection.prepareStatement( GET_APP_BY_URI );

            // Lower-casing the argument against lower(URI) finds the application whatever case it
            // was published in.
            pstmt.setString( 1, uri.toLowerCase() );

            // Get the app row from the database
            rs = pstmt.executeQuery();

            List<ApplicationDescriptor> ads = loadDeploymentDescriptors( rs );

            // If several rows exist for the URI, only the first descriptor is used; when there are
            // none, null is returned.
            if( ads.size() > 0 )
            {
                ad = ads.get( 0 );
            }
        }
        catch( SQLException e )
        {
            throw new DiscoveryException( e );
        }
        catch( AGException e )
        {
            throw new DiscoveryException( e );
        }
        finally
        {
            closeResultSet( rs );
            closeStatement( pstmt );
            closeConnection( connection );
        }

        return ad;
    }

    /**
     * Reads columns by position in the order CREATE_APP lists them, from 1 URI and 2 VERSION
     * through 13 APP_TYPE. For each kept row it also loads the keywords, locales and dependencies
     * with separate queries.
     */
    private List<ApplicationDescriptor> loadDeploymentDescriptors( ResultSet rs ) throws SQLException, AGException
    {

        List<ApplicationDescriptor> ads = new LinkedList<ApplicationDescriptor>();
        String last = null;
        while( rs.next() )
        {
            ApplicationDescriptor ad = new ApplicationDescriptor();

            String uri = rs.getString( 1 );
            String version = rs.getString( 2 );
            // URI and version are joined into a key and compared case-insensitively with the
            // previous row's key, so only duplicates that arrive next to each other are skipped.
            // Two rows for app "a" version "1" at positions 1 and 2 give one descriptor, but at
            // positions 1 and 3 they give two.
            String key = uri + version;
            if( key.equalsIgnoreCase( last ) )
            {
                //duplicated row (multi locales)
                continue;
            }
            ad.setAppURI( uri );
            ad.setAppVersion( version );
            ad.setAppName( rs.getString( 3 ) );
            ad.setBundleURL( rs.getString( 4 ) );
            ad.setAppDescription( rs.getString( 5 ) );
            ad.setVendor( rs.getString( 6 ) );
            ad.setSize( rs.getString( 7 ) );
            ad.setType( rs.getString( 8 ) );
            ad.setFolder( rs.getString( 9 ) );
            ad.setDedicatedAGURL( rs.getString( 10 ) );
            ad.setInstallNotifyURL( rs.getString( 11 ) );

            // The stored value comes from the two masks, so it lies between 0 and 3 and fits in a
            // byte.
            byte ddFlags = rs.getByte( 12 );

            ad.setEndorsed( (ddFlags & MASK_IS_ENDORSED) > 0 );
            ad.setMultiDomain( (ddFlags & MASK_IS_MULTI_DOMAIN) > 0 );
            ad.setAppType( Constants.getApplicationType( rs.getInt( 13 ) ) );

            List<String> keywords = loadKeywords( uri, version );
            List<String> locales = loadLocales( uri, version );
            List<Dependency> dependencies = loadDependencies( uri, version );

            ad.setKeywords( keywords );
            ad.setLocales( locales );
            ad.setDependencies( dependencies );

            ads.add( ad );
            last = key;
        }

        return ads;
    }

    /**
     * Opens a new connection on every call, even inside a loop over another result set, and
     * returns an empty list when the application has no keywords.
     */
    private List<String> loadKeywords( String uri, String version ) throws SQLException, AGException
    {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<String> keywords = new LinkedList<String>();
        try
        {
            connection = getConnection();
            stmt = connection.prepareStatement( GET_KEYWORDS );
            stmt.setString( 1, uri.toLowerCase() );
            stmt.setString( 2, version );
            rs = stmt.executeQuery();

            while( rs.next() )
            {
                String keyword = rs.getString( 1 );
                keywords.add( keyword );
            }
        }
        finally
        {
            closeConnection( connection );
            closeStatement( stmt );
            closeResultSet( rs );
        }

        return keywords;
    }

    /**
     * Runs the same query shape as loadKeywords against REGISTRY_APP_LOCALE.
     */
    private List<String> loadLocales( String uri, String version ) throws SQLException, AGException
    {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<String> locales = new LinkedList<String>();
        try
        {
            connection = getConnection();
            stmt = connection.prepareStatement( GET_LOCALES );
            stmt.setString( 1, uri.toLowerCase() );
            stmt.setString( 2, version );
            rs = stmt.executeQuery();

            while( rs.next() )
            {
                String locale = rs.getString( 1 );
                locales.add( locale );
            }
        }
        finally
        {
            closeConnection( connection );
            closeStatement( stmt );
            closeResultSet( rs );
        }

        return locales;
    }

    /**
     * Rebuilds Dependency objects from name, numeric type and depver, in the column order that
     * GET_DEPENDENCIES selects.
     */
    private List<Dependency> loadDependencies( String uri, String version ) throws SQLException, AGException
    {
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<Dependency> dependencies = new LinkedList<Dependency>();

        try
        {
            connection = getConnection();
            stmt = connection.prepareStatement( GET_DEPENDENCIES );
            stmt.setString( 1, uri.toLowerCase() );
            stmt.setString( 2, version );
            rs = stmt.executeQuery();

            while( rs.next() )
            {
                String name = rs.getString( 1 );
                int type = rs.getInt( 2 );
                String depVersion = rs.getString( 3 );

                Dependency dependency = new Dependency( name, type, depVersion );

                dependencies.add( dependency );
            }
        }
        finally
        {
            closeConnection( connection );
            closeStatement( stmt );
            closeResultSet( rs );
        }

        return dependencies;
    }

    /**
     * Convert the user friendly pattern into an SQL formatted pattern.
     * 
     * @param pattern
     *            the pattern to transform
     * @return % for the pattern *, otherwise the lower-cased pattern with _ escaped and enclosed in %
     */
    private String getSqlPattern( String pattern )
    {
        String sqlPattern;

        if( "*".equals( pattern ) )
        {
            // Nothing more to do
            sqlPattern = "%";
        }
        else
        {
            // Example: "Foo_Bar" becomes "%foo!_bar%", which matches any lower-cased value
            // containing foo_bar; a lone "*" matches every value.
            sqlPattern = '%' + pattern.toLowerCase().replaceAll( "_", "!_" ) + '%';
        }
        return sqlPattern;
    }

    /**
     * Trim the strings in the array, dropping null and blank ones.
     * 
     * @param strings
     *            the list of strings to normalize
     * @return an updated list
     */
    private String[] normalize( String[] strings )
    {
        List<String> normalizedStrings = new LinkedList<String>();

        if( strings != null )
        {
            for( int i = 0 ; i < strings.length ; i++ )
            {
                if( strings[ i ] != null && strings[ i ].trim().length() > 0 )
                {
                    normalizedStrings.add( strings[ i ].trim() );
                }
            }
        }

        // Example: {" a ", null, "  "} becomes {"a"}; a null array becomes an empty array, never
        // null.
        return normalizedStrings.toArray( new String[ normalizedStrings.size() ] );
    }

    /**
     * Trim the supplied string.
     * 
     * @param string
     *            the string to normalize
     * @return the trimmed string, or null if the string is null
     */
    private String normalize( String string )
    {
        String normalizedString = null;

        if( string != null )
        {
            normalizedString = string.trim();
        }

        return normalizedString;
    }

    /**
     * Close the supplied connection
     * 
     * @param conn
     *            the connection to close
     */
    private void closeConnection( Connection conn )
    {
        JdbcManager.closeConnection( conn );
    }

    /**
     * Close the supplied statement object
     * 
     * @param stmt
     *            the statement object to close.
     */
    private void closeStatement( Statement stmt )
    {
        JdbcManager.closeStatement( stmt );
    }

    /**
     * Close the supplied result set object
     * 
     * @param rs
     *            the result set object to close
     */
    private void closeResultSet( ResultSet rs )
    {
        JdbcManager.closeResultSet( rs );
    }

    /**
     * Every connection comes from the JdbcManager singleton, and callers release each one through
     * closeConnection.
     */
    private Connection getConnection() throws AGException
    {
        return JdbcManager.getInstance().getConnection();
    }

}
