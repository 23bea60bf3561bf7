/*
 * Command-line program that clears the cluster membership table after the whole cluster has gone
 * down. It prints a warning and reads one line of consent from standard input. It then initializes
 * configuration and the JDBC manager and runs a single delete on MEMBERSHIP. It always closes the
 * statement and connection before ending the process.
 */
package net.rim.wica.ag.services.cluster.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.config.ConfigurationException;
import net.rim.wica.ag.base.jdbc.JdbcException;
import net.rim.wica.ag.base.jdbc.JdbcManager;

public class FailureRecovery {
    private static String DELETE_MEMBERSHIP = "delete from MEMBERSHIP";
    public static void main(String[] args) {
        Connection conn = null;
        PreparedStatement pStmt = null;
        int status = 1;
        System.out.println("\n\n\n\n\nThis script is intended to recover MDS-IS cluster after complete cluster collapse.");
        System.out.println("By executing the script you will reset cluster topology information.\n");
        System.out.println("\n\n\nBe sure TO STOP ALL RUNNING MDS-IS NODES in the cluster before you continue!!!");
        System.out.print("Would you like to proceed with cluster recovery? (y/n)");
        
        // getting user choice
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        String choice = null;
        try {
            choice = br.readLine();                
        } 
        catch (IOException ioe) {
            System.out.println("IO error trying to read your choice!");
            System.exit(1);
        }
        
        // end of input counts as "no"
        if (choice == null || !choice.toLowerCase().startsWith("y")) {
            System.exit(1);
        }
        
        // initiating recovery
        try {        
            ConfigManager.getInstance().init();
            JdbcManager.getInstance().init();
            conn = JdbcManager.getInstance().getConnection();
            
            // executing the delete statement
            pStmt = conn.prepareStatement(DELETE_MEMBERSHIP);
            // The delete has no where clause, so every membership row is removed, whichever node
            // it belongs to.
            pStmt.executeUpdate();        
    
            System.out.println("\n\n\nThe recovery script is completed successfully");
            status = 0;
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            System.out.println("\n\n\nFailed to complete failure recovery. The MEMBERSHIP table might not be cleaned up.");            
            return;
        }
        catch (JdbcException e) {
            e.printStackTrace();
            System.out.println("\n\n\nFailed to complete failure recovery. The MEMBERSHIP table might not be cleaned up.");
            return;
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            System.out.println("\n\n\nFailed to complete failure recovery. The MEMBERSHIP table might not be cleaned up.");
            return;
        }
        catch (ConfigurationException e) {
            e.printStackTrace();
            System.out.println("\n\n\nFailed to complete failure recovery. The MEMBERSHIP table might not be cleaned up.");
            return;
        }
        finally {
            // The finally block also runs after each catch branch's return, so resources are
            // released and the process exits with status 0 only if the delete succeeded, else 1.
            // closeStatement and closeConnection are called even when pStmt or conn is still null.
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);            
            System.exit(status);
        }
    }
}
