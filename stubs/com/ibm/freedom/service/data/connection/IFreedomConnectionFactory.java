// Stand-in for the forms platform (not its real code): source of database connections for app data.
package com.ibm.freedom.service.data.connection;

import java.sql.Connection;
import java.sql.SQLException;

public interface IFreedomConnectionFactory {
	String getDbType();

	Connection getConnection() throws SQLException;
}
