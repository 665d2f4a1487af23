/*
 * Holds a resizable matrix of doubles in one flat row-major array. reshape sets the size and
 * zeroes the used part. get and set map a row and column to the flat index. checkIndex passes
 * out-of-range indices to Logger3.
 */
package unnamed

class DoubleMatrix {
    var rows = 0
        private set
    var columns = 0
        private set
    var data: DoubleArray = DoubleArray(0)
        private set

    fun reshape(rows: Int, columns: Int) {
        this.rows = rows
        this.columns = columns
        val newLength = rows * columns
        // The buffer only grows. When it is already big enough, it is reused and only the first
        // rows * columns entries are zeroed.
        if (data.size < newLength) {
            data = DoubleArray(newLength)
        } else {
            data.fill(0.0, 0, newLength)
        }
    }

    fun checkIndex(row: Int, column: Int) {
        if (row < 0 || row >= this.rows) {
            Logger3.log(
                "Row index out of bounds: ",
                row
            )
        } else if (column < 0 || column >= this.columns) {
            Logger3.log("Column index out of bounds: ", column)
        }
    }

    operator fun get(row: Int, column: Int): Double {
        this.checkIndex(row, column)
        // Row-major index: with 3 columns, element (1, 2) is at 1 * 3 + 2 = 5.
        return this.data[row * this.columns + column]
    }

    operator fun set(row: Int, column: Int, value: Double) {
        this.checkIndex(row, column)
        this.data[row * this.columns + column] = value
    }
}
